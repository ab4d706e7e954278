/*
 * Gives tests one place to reset, write and read the Firebase Realtime Database, and to fake a
 * finished login in the shared preferences. Each write and read ends by idling the Robolectric
 * main looper, so the callbacks the database posts there have run before the method returns. A
 * typical test calls clearDatabase, seeds rows with put, starts an activity and then calls idle
 * again.
 */
package com.selvanor.studentsapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Seeds and reads the database stand-in and stores a login the way LoginActivity does. */
public final class TestData {
    /**
     * These are the top-level tables that clearDatabase wipes. A table left out of this list keeps
     * its rows from one test to the next.
     */
    private static final String[] TABLES = {"institute_tb", "students_tb", "staffs_tb", "routes_tb",
            "bus_tracking_tb", "bus_arrivaltime_tb", "busstops_tb", "sos_tb", "sem_tb", "department_tb",
            "notification_tb"};

    private TestData() {
    }

    /** Empties every table; the database stand-in outlives a single test. */
    public static void clearDatabase() {
        Map<String, Object> update = new HashMap<>();
        for (String table : TABLES) {
            // Putting null for a child in updateChildren deletes that child, so one batched update
            // removes all the tables at once.
            update.put(table, null);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        idle();
    }

    public static void put(String path, Object value) {
        Map<String, Object> update = new HashMap<>();
        // updateChildren treats the key as a path. put("students_tb/inst1/user1", record)
        // therefore replaces only that child and leaves its siblings in place.
        update.put(path, value);
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        idle();
    }

    public static Object read(String path) {
        // A one-element array lets the anonymous listener hand the value back, because an inner
        // class can capture only effectively final locals.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Returns null when the path is absent, when the read was cancelled, or when the listener
        // has not fired by the time idle returns.
        return value[0];
    }

    /** A record of students_tb (or, with staffId, staffs_tb) of institute inst1. */
    public static Map<String, Object> userRecord(String idField, String id) {
        // Its password "secret" is the one LoginActivityTest types, and its name "Asha" is the
        // value that test expects to find stored after a student login.
        Map<String, Object> record = new HashMap<>();
        record.put(idField, id);
        record.put("password", "secret");
        record.put("name", "Asha");
        record.put("gender", "Female");
        record.put("bloodgroup", "O+");
        record.put("phone", "9876543210");
        record.put("parent", "Ravi");
        record.put("emergency", "9123456780");
        record.put("department", "CSE");
        record.put("semester", "Sem 1");
        record.put("email", "asha@example.com");
        record.put("routeId", "route1");
        record.put("routeName", "North Route");
        record.put("busKey", "bus1");
        record.put("busName", "Bus A");
        record.put("busNumber", "TN01 1234");
        return record;
    }

    public static Map<String, Object> institute(String type) {
        Map<String, Object> institute = new HashMap<>();
        institute.put("institute", "Selvanor Institute");
        institute.put("institutetype", type);
        institute.put("address", "Main Road");
        institute.put("profileUrl", "logo.png");
        return institute;
    }

    /** Stores a logged-in user of institute inst1 as the login screen does. */
    public static PreferencesManager logIn(Map<String, Object> record, String userType, String instituteType) {
        PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
        // Each field is stored under its record field name as the preference key, with its value
        // turned to text by String.valueOf, so a null value is stored as the text "null".
        for (Map.Entry<String, Object> field : record.entrySet()) {
            preferences.setStringValue(field.getKey(), String.valueOf(field.getValue()));
        }
        // A record holds either studentId or staffId. With neither, id is null and PREF_USER_ID is
        // stored as "null".
        Object id = record.containsKey("studentId") ? record.get("studentId") : record.get("staffId");
        preferences.setStringValue(AppConstants.PREF_USER_KEY, "user1");
        preferences.setStringValue(AppConstants.PREF_USER_ID, String.valueOf(id));
        preferences.setStringValue(AppConstants.PREF_USER_TYPE, userType);
        Map<String, Object> institute = institute(instituteType);
        preferences.setStringValue(AppConstants.PREF_USER_INSTITUTE_KEY, "inst1");
        for (Map.Entry<String, Object> field : institute.entrySet()) {
            preferences.setStringValue(field.getKey(), String.valueOf(field.getValue()));
        }
        // Marks the first launch as done and the user as logged in, on top of the profile and
        // institute fields written above.
        preferences.setBooleanValue(AppConstants.PREF_IS_APP_LAUNCHED, true);
        preferences.setBooleanValue(AppConstants.PREF_IS_LOGGEDIN, true);
        return preferences;
    }

    /**
     * Runs every task already queued on the main looper without moving the clock. Delayed tasks,
     * such as a timed splash, still need idleFor.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
