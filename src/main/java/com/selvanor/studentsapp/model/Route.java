/*
 * Carries one route record together with its bus's key, name and number as plain bean fields. It
 * implements Serializable, so the whole object can be passed as a Serializable extra in an Intent
 * or Bundle.
 */
package com.selvanor.studentsapp.model;

import java.io.Serializable;

/**
 * One route of routes_tb and the bus that serves it. The key is the record's database key,
 * set separately.
 */
public class Route implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape. Adding or
     * renaming a field changes it, and copies serialized before the change then fail to read.
     */
    private String routeKey;
    private String routeName;
    private String busKey;
    private String busName;
    private String busNumber;

    public Route() {
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getBusKey() {
        return busKey;
    }

    public void setBusKey(String busKey) {
        this.busKey = busKey;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }
}
