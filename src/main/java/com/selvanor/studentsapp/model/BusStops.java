package com.selvanor.studentsapp.model;

/**
 * One stop of a bus route: its name, its order on the route ("0" first), its position
 * and the expected arrival time (HH:mm, empty when none). Also used as a marker's tag.
 */
public class BusStops {
    private String busStopName;
    private String busStopOrder;
    private String latitude;
    private String longitude;
    private String arrivalTime;

    public BusStops() {
    }

    public String getBusStopName() {
        return busStopName;
    }

    public void setBusStopName(String busStopName) {
        this.busStopName = busStopName;
    }

    public String getBusStopOrder() {
        return busStopOrder;
    }

    public void setBusStopOrder(String busStopOrder) {
        this.busStopOrder = busStopOrder;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }
}
