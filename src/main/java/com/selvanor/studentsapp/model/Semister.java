/*
 * Pairs a semester's key with its display name; the empty constructor and setters let an instance
 * be filled one field at a time.
 */
package com.selvanor.studentsapp.model;

public class Semister {
    private String semKey;
    private String semName;

    public Semister() {
    }

    public Semister(String semKey, String semName) {
        this.semKey = semKey;
        this.semName = semName;
    }

    public String getSemKey() {
        return semKey;
    }

    public void setSemKey(String semKey) {
        this.semKey = semKey;
    }

    public String getSemName() {
        return semName;
    }

    public void setSemName(String semName) {
        this.semName = semName;
    }
}
