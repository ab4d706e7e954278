package com.selvanor.studentsapp.model;

/**
 * Pairs a department key with its display name, as listed in department_tb.
 */
public class Department {
    private String deptKey;
    private String deptName;

    public Department() {
    }

    public String getDeptKey() {
        return deptKey;
    }

    public void setDeptKey(String deptKey) {
        this.deptKey = deptKey;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
