package com.selvanor.studentsapp.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Patterns;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: "lat,lng" parsing, the browser, and the app's date and time
 * formats (date dd-MM-yyyy, time HH:mm, date-time dd-MM-yyyy HH:mm).
 */
public class AppUtility {
    private static final String DATE_FORMAT = "dd-MM-yyyy";
    private static final String TIME_FORMAT = "HH:mm";

    public static LatLng strToLatlng(String location) {
        String[] latLng = location.split(",");
        return new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
    }

    public static Location strToLocation(String location) {
        LatLng latLng = strToLatlng(location);
        Location result = new Location("gps");
        result.setLatitude(latLng.latitude);
        result.setLongitude(latLng.longitude);
        return result;
    }

    public static void callBrowserIntent(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * "Today" or "Yesterday" for those dates, otherwise the date as given.
     */
    public static String getNotificationDay(String date) {
        Calendar day = Calendar.getInstance();
        if (date.equals(format(day.getTime(), DATE_FORMAT))) {
            return "Today";
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (date.equals(format(day.getTime(), DATE_FORMAT))) {
            return "Yesterday";
        }
        return date;
    }

    /**
     * The first of the comma-separated departure times still to come today, else the first one.
     */
    public static String getNextTripTime(String departureTimes) {
        String[] times = departureTimes.split(",");
        String now = format(new Date(), TIME_FORMAT);
        for (String time : times) {
            if (time.trim().compareTo(now) > 0) {
                return time.trim();
            }
        }
        return times[0].trim();
    }

    /**
     * Now minus the given HH:mm time of today, in whole minutes: "5" when it passed five minutes
     * ago, "-12" when it is twelve minutes away.
     */
    public static String getTimeDifferenceMinutes(String time) {
        try {
            Calendar given = Calendar.getInstance();
            given.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time));
            Calendar now = Calendar.getInstance();
            int minutes = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE))
                    - (given.get(Calendar.HOUR_OF_DAY) * 60 + given.get(Calendar.MINUTE));
            return String.valueOf(minutes);
        } catch (ParseException e) {
            return "0";
        }
    }

    public static String getCurrentDate() {
        return format(new Date(), DATE_FORMAT);
    }

    public static String getCurrentDateTime() {
        return format(new Date(), DATE_FORMAT + " " + TIME_FORMAT);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
