/*
 * Gathers the app's shared constants in one class: the preferences file name, keys for stored
 * user, institute, notification and tracking values, table-style names, two page addresses, bell
 * and SOS working ranges, and a notification filter string. Nothing here computes anything; a
 * value only matters in that code writing an entry and code reading it must use the same literal.
 * Every field is public static and not final, so any code can reassign one at run time and later
 * readers see the new value.
 */
package com.selvanor.studentsapp.util;

/**
 * Here Neccessary statements for the application are declared
 */
public class AppConstants {

    /**
     * Shared Preferences Name as a constant
     */
    public static String SHARED_PREF_NAME = "studentsappsp";
    /**
     * Full addresses of the terms and privacy pages.
     */
    public static String TERMS_LINK = "http://busapp.example/terms-conditions.php";
    public static String PRIVACY_LINK = "http://busapp.example/privacy-policy.php";

    /*Shared Preference Keys*/
    public static String PREF_IS_LOGGEDIN = "isloggedin";
    public static String PREF_IS_APP_LAUNCHED = "IsAppLaunched";

    /*Bell Maximum and Minimum Working Distance - constants*/
    public static int BELL_WORKING_MAX_RANGE = 150;
    /**
     * With the maximum of 150 this gives a bell window of 20 to 150 in one shared unit; nothing
     * here enforces that the minimum stays below the maximum.
     */
    public static int BELL_WORKING_MIN_RANGE = 20;
    /**
     * SOS has only a minimum of 100, with no matching maximum defined.
     */
    public static int SOS_MIN_RANGE = 100;


    /**
     * These hold key names only; the type of each stored value is decided by whoever writes it.
     */
    public static String IS_NOTIFICATION_SOUND_ON = "isnotificationsoundon";
    public static String PREF_NOTIFICATION_ARRIVED = "notificationarrived";
    public static String PREF_RECENT_NOTIFICATION = "recentnotification";
    public static String PREF_RECENT_NOTIFICATION_TYPE = "recentnotificationtype";
    public static String PREF_RECENT_NOTIFICATION_TIME = "recentnotificationtime";
    public static String PREF_SOS_PRESSED = "sospressed";
    public static String PREF_SOS_PRESSED_TIME = "sospressedtime";

    /*Preference Variables - User Details*/
    public static String PREF_USER_KEY = "userKey";
    /**
     * Keys such as userId and name are plain words, so any two constants sharing a literal would
     * address the same stored entry.
     */
    public static String PREF_USER_ID = "userId";
    public static String PREF_USER_NAME = "name";
    public static String PREF_USER_GENDER = "gender";
    public static String PREF_USER_BG = "bloodgroup";
    public static String PREF_USER_PHONE = "phone";
    public static String PREF_USER_PARENT_NAME = "parent";
    public static String PREF_USER_ALT_PHONE = "emergency";
    public static String PREF_USER_DEPT = "department";
    public static String PREF_USER_SEM = "semester";
    public static String PREF_USER_EMAIL = "email";
    public static String PREF_USER_PASSWORD = "password";
    public static String PREF_USER_TYPE = "userType";
    public static String PREF_NEAREST_STOP_ID = "nearestStopId";
    public static String PREF_USER_ROUTE_ID = "routeId";
    public static String PREF_USER_ROUTE_NAME = "routeName";
    /**
     * busNumber and routeName are spelled the same as the matching LiveBusTrack fields.
     */
    public static String PREF_USER_BUS_NUMBER = "busNumber";
    public static String PREF_USER_BUS_NAME = "busName";

    /**
     * direction also matches LiveBusTrack.direction, but driving and drivername do not match
     * driveStarted and driverName by name.
     */
    public static String PREF_BUS_DRIVING_DIRECTION = "direction";
    public static String PREF_IS_DRIVING = "driving";
    public static String PREF_DRIVER_NAME = "drivername";
    public static String PREF_BUS_TRACKING_KEY = "busKey";
    public static String PREF_BUS_SOURCE = "bussource";
    public static String PREF_BUS_DESTINATION = "busdestination";
    public static String PREF_BUS_STOPS_LIST = "busstopslist";


    /*Preference Variables - Institute*/
    public static String PREF_INSTITUTE_TABLE = "institute_tb";
    public static String PREF_INSTITUTE_LIST = "institute_list";
    public static String PREF_USER_INSTITUTE_KEY = "instituteKey";
    public static String PREF_USER_INSTITUTE_NAME = "institute";
    /**
     * The literal here is profileUrl, which differs from the constant name, so trace it by value.
     */
    public static String PREF_INSTITUTE_LOGO = "profileUrl";
    public static String PREF_INSTITUTE_TYPE = "institutetype";
    public static String PREF_INSTITUTE_ADDRESS = "address";
    public static String PREF_STR_STUDENT_ID = "studentId";
    public static String PREF_STR_STAFF_ID = "staffId";
    /**
     * Values ending in _tb, from routes_tb through bus_arrivaltime_tb, are mixed with plain keys
     * such as sos and fcmToken under the same PREF_STR_ prefix; only the literal tells the groups
     * apart.
     */
    public static String PREF_STR_ROUTES_TB = "routes_tb";
    public static String PREF_STR_BUSTRACK_TB = "bus_tracking_tb";
    public static String PREF_STR_NOTIFICATION_TB = "notification_tb";
    public static String PREF_STR_SOS_TB = "sos_tb";
    public static String PREF_STR_SOS = "sos";
    public static String PREF_STR_FCMTOKEN = "fcmToken";
    public static String PREF_STR_STUDENTS_TB = "students_tb";
    public static String PREF_STR_STAFFS_TB = "staffs_tb";
    public static String PREF_STR_BUSSTOP_TB = "busstops_tb";
    public static String PREF_STR_ARRIVAL_BUSSTOP_TB = "bus_arrivaltime_tb";
    /*BusTracking Variables*/
    public static String PREF_STR_DATETIME = "dateTime";
    /**
     * nextStopName matches LiveBusTrack.nextStopName, but nextStopOrderId differs from the model's
     * nextStopOrder, so the two cannot be copied by name alone.
     */
    public static String PREF_BUS_LOCATION = "busLocation";
    public static String PREF_NEXT_STOP = "nextStopName";
    public static String PREF_NEXT_STOP_ORDER = "nextStopOrderId";

    /**
     * These keys end in OrderId; nearestStopOrderId is a separate entry from nearestStopId in the
     * user block.
     */
    public static String PREF_NEAREST_STOP_ORDER = "nearestStopOrderId";
    public static String PREF_NEAREST_STOP = "nearestStopName";
    public static String PREF_SOURCE_POINT_ID = "sourcePointOrderId";
    public static String PREF_START_POINT_ID = "startPointOrderId";
    public static String PREF_END_POINT_ID = "endPointOrderId";
    /**
     * Tracking enabled, destination reached and trip completed are separate keys, so setting one
     * leaves the others unchanged.
     */
    public static String PREF_TRACK_ENABLED = "trackEnabled";
    public static String PREF_DEST_REACHED = "destinationReached";
    public static String PREF_TRIP_COMPLETED = "tripCompleted";
    public static String PREF_BUS_PATH = "buspath";
    public static String PREF_BUS_TIMINGS = "bustimimgs";
    /**
     * This constant and IS_NOTIFICATION_SOUND_ON hold key names but lack the PREF_ prefix.
     */
    public static String IS_REQUESTTOWAIT_ENABLED = "isRequestEnabled";
    public static String PREF_STR_BELL_COUNTS = "bellCounts";

    /**
     * The prefix is com.selvanor.userapp while the package is com.selvanor.studentsapp, so senders
     * and receivers must both use this constant rather than build the string from a package name.
     */
    public static String STR_NOTIFICATION_FILTER = "com.selvanor.userapp.notification";
}
