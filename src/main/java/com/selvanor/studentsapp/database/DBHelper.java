package com.selvanor.studentsapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvanor.studentsapp.model.BusStops;

import java.util.ArrayList;

/**
 * Keeps the current bus's stops in a local SQLite table, so the map can draw them again without
 * reading the server. One helper is shared through the static methods once init has run.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "studentsapp.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BUS_STOPS = "bus_stops";
    private static final String[] COLUMNS = {"busStopName", "busStopOrder", "latitude", "longitude", "arrivalTime"};
    private static DBHelper dbHelper;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context.getApplicationContext());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id keeps the order in which the stops were added.
        db.execSQL("CREATE TABLE " + TABLE_BUS_STOPS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, busStopName TEXT,"
                + " busStopOrder TEXT, latitude TEXT, longitude TEXT, arrivalTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUS_STOPS);
        onCreate(db);
    }

    public static void addStops(BusStops busStops) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], busStops.getBusStopName());
        values.put(COLUMNS[1], busStops.getBusStopOrder());
        values.put(COLUMNS[2], busStops.getLatitude());
        values.put(COLUMNS[3], busStops.getLongitude());
        values.put(COLUMNS[4], busStops.getArrivalTime());
        dbHelper.getWritableDatabase().insert(TABLE_BUS_STOPS, null, values);
    }

    /**
     * The stops in the order they were added.
     */
    public static ArrayList<BusStops> getAllBusStops() {
        ArrayList<BusStops> busStopsList = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_BUS_STOPS, COLUMNS, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            BusStops busStops = new BusStops();
            busStops.setBusStopName(cursor.getString(0));
            busStops.setBusStopOrder(cursor.getString(1));
            busStops.setLatitude(cursor.getString(2));
            busStops.setLongitude(cursor.getString(3));
            busStops.setArrivalTime(cursor.getString(4));
            busStopsList.add(busStops);
        }
        cursor.close();
        return busStopsList;
    }

    /**
     * Empties the stops table before a new stop list is stored.
     */
    public static void deleteBusStopsTable() {
        dbHelper.getWritableDatabase().delete(TABLE_BUS_STOPS, null, null);
    }
}
