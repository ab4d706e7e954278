/*
 * Holds one snapshot of a bus trip (bus, route, driver, current location, next stop, direction and
 * end points) in public fields, and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel writes the twelve fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so both lists must change together. The
 * nullable Boolean is packed into a single byte so that a null value survives the round trip.
 * Because the fields are public and also have getters and setters, both paths read and change the
 * same state.
 */
package com.selvanor.studentsapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveBusTrack implements Parcelable {
    /**
     * Android uses this static CREATOR to rebuild instances. createFromParcel hands the Parcel to
     * the protected constructor, and newArray only allocates an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<LiveBusTrack> CREATOR = new Parcelable.Creator<LiveBusTrack>() {
        @Override
        public LiveBusTrack createFromParcel(Parcel source) {
            return new LiveBusTrack(source);
        }

        @Override
        public LiveBusTrack[] newArray(int size) {
            return new LiveBusTrack[size];
        }
    };
    public String busNumber;
    public String busName;
    public String routeName;
    /**
     * This is boxed rather than primitive so it can be null, a third state that the parcel code
     * keeps alongside true and false.
     */
    public Boolean driveStarted;
    public String driverId;
    public String driverName;
    public String currentLoc;
    /**
     * This is kept as a string, and this class never parses or checks it.
     */
    public String nextStopOrder;
    public String nextStopName;
    public String direction;
    public String startPoint;
    public String endPoint;

    /**
     * Leaves every field null, including driveStarted.
     */
    public LiveBusTrack() {
    }

    /**
     * Arguments follow the field declaration order, which is also the parcel order; no value is
     * checked, so nulls are stored as given.
     */
    public LiveBusTrack(String busNumber, String busName, String routeName, Boolean driveStarted, String driverId, String driverName, String currentLoc, String nextStopOrder, String nextStopName, String direction, String startPoint, String endPoint) {
        this.busNumber = busNumber;
        this.busName = busName;
        this.routeName = routeName;
        this.driveStarted = driveStarted;
        this.driverId = driverId;
        this.driverName = driverName;
        this.currentLoc = currentLoc;
        this.nextStopOrder = nextStopOrder;
        this.nextStopName = nextStopName;
        this.direction = direction;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Reads strictly in the order writeToParcel wrote. A Parcel carries no field names, so reading
     * out of order would silently put one field's value into another.
     */
    protected LiveBusTrack(Parcel in) {
        this.busNumber = in.readString();
        this.busName = in.readString();
        this.routeName = in.readString();
        // 0 = null, 1 = true, 2 = false
        byte tmpDriveStarted = in.readByte();
        // Byte 1 gives true, 2 gives false and 0 gives null; any other byte, such as 3, also gives
        // false because it is not 1.
        this.driveStarted = tmpDriveStarted == 0 ? null : tmpDriveStarted == 1;
        this.driverId = in.readString();
        this.driverName = in.readString();
        this.currentLoc = in.readString();
        this.nextStopOrder = in.readString();
        this.nextStopName = in.readString();
        this.direction = in.readString();
        this.startPoint = in.readString();
        this.endPoint = in.readString();
    }

    /**
     * The getters and setters below only read and write the public fields, with no checks.
     */
    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public Boolean getDriveStarted() {
        return driveStarted;
    }

    public void setDriveStarted(Boolean driveStarted) {
        this.driveStarted = driveStarted;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCurrentLoc() {
        return currentLoc;
    }

    public void setCurrentLoc(String currentLoc) {
        this.currentLoc = currentLoc;
    }

    public String getNextStopOrder() {
        return nextStopOrder;
    }

    public void setNextStopOrder(String nextStopOrder) {
        this.nextStopOrder = nextStopOrder;
    }

    public String getNextStopName() {
        return nextStopName;
    }

    public void setNextStopName(String nextStopName) {
        this.nextStopName = nextStopName;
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

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; flags is not used.
        dest.writeString(this.busNumber);
        dest.writeString(this.busName);
        dest.writeString(this.routeName);
        // The nested ternary maps null to 0, true to 1 and false to 2, which is the inverse of the
        // decoding in the constructor.
        dest.writeByte((byte) (driveStarted == null ? 0 : driveStarted ? 1 : 2));
        dest.writeString(this.driverId);
        dest.writeString(this.driverName);
        dest.writeString(this.currentLoc);
        dest.writeString(this.nextStopOrder);
        dest.writeString(this.nextStopName);
        dest.writeString(this.direction);
        dest.writeString(this.startPoint);
        dest.writeString(this.endPoint);
    }
}
