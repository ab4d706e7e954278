/*
 * Holds one live bus record as plain fields, each with a getter and setter and no logic. Every
 * value stays in the text form the writer stored, and parsing happens elsewhere, for example in
 * AppUtility.strToLatlng for locations and AppUtility.getNextTripTime for the departure list.
 */
package com.selvanor.studentsapp.model;

/**
 * The live state of one bus in bus_tracking_tb, as the driver's app writes it. Locations
 * are "lat,lng", busPath joins them with ':' and departureTime joins the trip start times
 * with ','. nextStopOrderId is the next stop's order, which is also its index in the stop
 * list.
 */
public class LiveBusDetail {
    private String busName;
    private String busNumber;
    private String driverName;
    /**
     * The four flags are boxed Boolean, so a record without that field leaves them null. Unboxing
     * one directly, as in if (getDriving()), then throws NullPointerException, while
     * Boolean.TRUE.equals(getDriving()) reads a missing flag as false.
     */
    private Boolean driving;
    private Boolean trackEnabled;
    private Boolean destinationReached;
    private Boolean tripCompleted;
    private String direction;
    private String startPoint;
    private String endPoint;
    /**
     * Given to AppUtility.getNextTripTime, "08:00,16:30" at 10:15 yields "16:30". After 16:30 it
     * wraps to the first entry, "08:00", because the HH:mm strings are compared as text.
     */
    private String departureTime;
    private String busLocation;
    /**
     * Splitting "12.90,77.60:12.95,77.65" on ':' gives two points in the same "lat,lng" form as
     * busLocation, and AppUtility.strToLatlng parses each one.
     */
    private String busPath;
    private String nextStopName;
    /**
     * Holds a number as text. For example, "2" names the stop whose order is "2", which is the
     * third entry in the list because order "0" comes first.
     */
    public String nextStopOrderId;
    private String bellCounts;

    /**
     * The empty constructor and the setters let a bean-style mapper create the object first and
     * fill it field by field.
     */
    public LiveBusDetail() {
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

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public Boolean getDriving() {
        return driving;
    }

    public void setDriving(Boolean driving) {
        this.driving = driving;
    }

    public Boolean getTrackEnabled() {
        return trackEnabled;
    }

    public void setTrackEnabled(Boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public Boolean getDestinationReached() {
        return destinationReached;
    }

    public void setDestinationReached(Boolean destinationReached) {
        this.destinationReached = destinationReached;
    }

    public Boolean getTripCompleted() {
        return tripCompleted;
    }

    public void setTripCompleted(Boolean tripCompleted) {
        this.tripCompleted = tripCompleted;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getBusLocation() {
        return busLocation;
    }

    public void setBusLocation(String busLocation) {
        this.busLocation = busLocation;
    }

    public String getBusPath() {
        return busPath;
    }

    public void setBusPath(String busPath) {
        this.busPath = busPath;
    }

    public String getNextStopName() {
        return nextStopName;
    }

    public void setNextStopName(String nextStopName) {
        this.nextStopName = nextStopName;
    }

    public String getNextStopOrderId() {
        return nextStopOrderId;
    }

    public void setNextStopOrderId(String nextStopOrderId) {
        this.nextStopOrderId = nextStopOrderId;
    }

    public String getBellCounts() {
        return bellCounts;
    }

    public void setBellCounts(String bellCounts) {
        this.bellCounts = bellCounts;
    }
}
