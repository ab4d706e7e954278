/*
 * Gathers the details an SOS record carries into one flat object, with a getter and setter for
 * each field and no logic. A bean-style mapper can write it out and read it back field by field.
 * Every field is a String, including the location and the time, which stay in the text forms named
 * above.
 */
package com.selvanor.studentsapp.model;

/**
 * What an SOS sends: the user's profile, bus and route, the user's "lat,lng" location and
 * the date-time (dd-MM-yyyy HH:mm) it was sent.
 */
public class UserSosData {
    private String name;
    private String userId;
    private String userKey;
    private String userType;
    /**
     * Phone numbers are kept as text, so leading zeros and a leading plus sign survive; a numeric
     * type would drop them.
     */
    private String phone;
    private String emergency;
    private String bloodgroup;
    private String department;
    private String semester;
    private String busName;
    private String busNumber;
    private String routeId;
    private String routeName;
    /**
     * AppUtility.strToLatlng can parse this value. A string without a comma makes that call throw
     * ArrayIndexOutOfBoundsException, and a part that is not a number throws
     * NumberFormatException.
     */
    private String location;
    /**
     * AppUtility.getCurrentDateTime builds exactly this pattern with Locale.US, so the digits stay
     * ASCII whatever the device language is. Because the day comes first, two values do not sort
     * by time when compared as text.
     */
    private String dateTime;

    /**
     * Needed by mappers that build the object empty and then call the setters.
     */
    public UserSosData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmergency() {
        return emergency;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public String getBloodgroup() {
        return bloodgroup;
    }

    public void setBloodgroup(String bloodgroup) {
        this.bloodgroup = bloodgroup;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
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

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
