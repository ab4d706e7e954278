/*
 * Robolectric tests of the map tracking screen for a logged-in student, driven by records written
 * into the test database before or after launch. setUp moves the default time zone so local time
 * is 12:xx, runs AsyncTasks inline, grants fine location, enables GPS and places the user just
 * south of stop B. Helpers seed the stop list and the live bus record, launch the activity, merge
 * field changes into the bus and read back texts, markers, started intents and stored values.
 * Every launched controller is kept so tearDown can destroy it, and tearDown then restores the
 * original time zone.
 */
package com.selvanor.studentsapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.TestData;
import com.selvanor.studentsapp.database.DBHelper;
import com.selvanor.studentsapp.model.BusStops;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.AppUtility;
import com.selvanor.studentsapp.util.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The tracking screen of a logged-in student. Stops A, B, C lie about 1.1 km apart on one
 * meridian and the bus drives from A towards B. The time zone is chosen so that it is 12:xx
 * locally: B's arrival at 11:00 has passed, 23:00 is to come.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * Database path of the live bus record that the helpers write and that tests read back, for
     * example the bell count and SOS entries.
     */
    static final String BUS = "bus_tracking_tb/inst1/bus1";
    /**
     * Holds one controller per launch because some tests launch the screen several times; tearDown
     * destroys them in order.
     */
    final List<ActivityController<MapsActivity>> controllers = new ArrayList<>();
    /**
     * Read when the instance is built, before setUp changes the default, so tearDown can put the
     * original zone back.
     */
    final TimeZone zone = TimeZone.getDefault();
    PreferencesManager preferences;
    LocationManager locationManager;
    MapsActivity activity;

    @Before
    public void setUp() {
        TestData.clearDatabase();
        // Picks the offset that makes the local hour 12. At 09:xx UTC, 12 - 9 = 3 gives
        // "GMT+03:00"; at 20:xx UTC, -8 gives "GMT-08:00", because %+03d always writes a sign and
        // at least two digits. The offset stays between -11 and +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // Runs every AsyncTask on the calling thread as soon as it is submitted, so its results
        // are in place before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        preferences = TestData.logIn(TestData.userRecord("studentId", "S1"), "Student", "college");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Places the user 0.0005 degrees (about 55 m) south of B and about 500 m north of the
        // default bus position at 11.005.
        userAt(11.0095);
    }

    @After
    public void tearDown() {
        // Takes each controller through pause, stop and destroy so no activity or listener carries
        // over into the next test.
        controllers.forEach(controller -> controller.pause().stop().destroy());
        // Puts back the zone read when the instance was built, so later tests do not see the
        // shifted clock.
        TimeZone.setDefault(zone);
    }

    void launch() {
        // setup() takes the new activity through create, start and resume in one call.
        controllers.add(Robolectric.buildActivity(MapsActivity.class).setup());
        // Lets pending database callbacks reach the activity before the test reads its views.
        TestData.idle();
        // Always points at the most recent launch, so helpers act on the newest screen.
        activity = controllers.get(controllers.size() - 1).get();
    }

    GoogleMap map() {
        // A one-element array lets the callback lambda store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map callback runs only once the main looper idles; until then the array still holds
        // null.
        TestData.idle();
        return map[0];
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets the last known GPS fix at the given latitude on longitude 77.0, the meridian of all the
     * stops, so each 0.001 degree is about 111 m.
     */
    void userAt(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(77.0);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Builds a map from alternating keys and values; "a", 1, "b", 2 gives {a=1, b=2}. A repeated
     * key keeps its last value, no arguments give an empty map, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> record(Object... fields) {
        Map<String, Object> record = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        return record;
    }

    /** Stops A, B, C under path, B arriving at bArrival. */
    static void stops(String path, String bArrival) {
        // Rows of name, latitude and arrival time. Latitudes are 0.01 degrees (about 1.1 km)
        // apart; an empty bArrival leaves B without a time.
        String[][] stops = {{"A", "11.000", "10:30"}, {"B", "11.010", bArrival}, {"C", "11.020", "11:30"}};
        for (int i = 0; i < 3; i++) {
            // Each stop is written under its index, with the order, the coordinates and the time
            // stored as strings.
            TestData.put(path + "/" + i, record("busStopName", stops[i][0], "busStopOrder", String.valueOf(i),
                    "latitude", stops[i][1], "longitude", "77.0", "arrivalTime", stops[i][2]));
        }
    }

    /** The live bus: driving a pickup trip towards B with tracking on, with the given changes. */
    static void bus(Object... changes) {
        // Defaults: a driving pickup trip ("direction" "1") with tracking on, the bus at 11.005,
        // its path three points long, the next stop B with order 1, and a bell count of 2.
        Map<String, Object> bus = record("busName", "Bus A", "busNumber", "TN01 1234", "driverName", "Kumar",
                "driving", true, "trackEnabled", true, "destinationReached", false, "tripCompleted", false,
                "direction", "1", "startPoint", "Start", "endPoint", "End", "departureTime", "07:00,17:30",
                "busLocation", "11.005,77.0", "busPath", "11.0,77.0:11.003,77.0:11.005,77.0",
                "nextStopName", "B", "nextStopOrderId", "1", "bellCounts", "2");
        // Later arguments override the defaults of the same name, and the whole record is then
        // written at BUS, replacing what was there.
        bus.putAll(record(changes));
        TestData.put(BUS, bus);
    }

    static void update(Object... changes) {
        // updateChildren merges only the named fields and leaves the rest of the bus record as it
        // was.
        FirebaseDatabase.getInstance().getReference(BUS).updateChildren(record(changes));
        // Idling lets the activity's listeners react to the change before the caller asserts.
        TestData.idle();
    }

    void tracking(String bArrival, Object... changes) {
        // The stops and the bus are written before launch, so the screen's first load already
        // finds them.
        stops("bus_arrivaltime_tb/inst1/bus1", bArrival);
        bus(changes);
        launch();
    }

    static void idleFor(int seconds) {
        // Moves the main looper clock forward and runs every task due in that time, such as marker
        // animation steps or delayed snackbars.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Presses the bell and gives the bus's bell count. */
    Object ring() {
        activity.findViewById(R.id.bellFab).performClick();
        TestData.idle();
        // Returns the bell count as stored, a string such as "3", so callers see whether the press
        // incremented it.
        return TestData.read(BUS + "/bellCounts");
    }

    void sos() {
        shadowOf(activity).clickMenuItem(R.id.action_sos);
        TestData.idle();
    }

    /** What the latest unread start opened: an activity's simple name, else the link. */
    String opened() {
        // Each call removes the intent it returns, so repeated calls drain the queue of started
        // activities.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A view intent with no component gives its data URI. Otherwise the greedy pattern strips
        // everything up to the last dot, so "com.selvanor.studentsapp.activity.MapsActivity"
        // becomes "MapsActivity".
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString()
                : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    String snackbar() {
        // Runs a second of delayed main-looper work first, so the snackbar exists when its text is
        // read.
        idleFor(1);
        return text(com.google.android.material.R.id.snackbar_text);
    }

    /**
     * Clicks a button, such as Dialog.BUTTON_POSITIVE, on the newest dialog, which must be an
     * AlertDialog.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestData.idle();
    }

    /**
     * Passing null clears the active network, which the tests use to make the screen act offline.
     */
    static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    void chooseSouthRoute() {
        // Empties the stored route name; this test then expects a route dialog under the tag
        // "dialog" after launch.
        preferences.setStringValue(AppConstants.PREF_USER_ROUTE_NAME, "");
        TestData.put("routes_tb/inst1/route1", record("routeName", "North Route", "busKey", "bus1", "busName", "Bus A"));
        TestData.put("routes_tb/inst1/route2", record("routeName", "South Route", "busKey", "bus2", "busName", "Bus B",
                "busNumber", "TN02 5678"));
        launch();
        // findFragmentByTag returns null, and the next call throws, if no dialog was shown.
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        AutoCompleteTextView routeTv = dialog.findViewById(R.id.routeNameAutoComTv);
        routeTv.performClick();
        TestData.idle();
        // Index 1 is the second route in the dropdown, "South Route".
        routeTv.setListSelection(1);
        // performCompletion picks the highlighted entry, which fills the bus name field with that
        // route's bus, as the next assertion checks.
        routeTv.performCompletion();
        assertEquals("Bus B", text(dialog, R.id.busNameAutoComTv));
        dialog.findViewById(R.id.confirmRouteBtn).performClick();
        TestData.idle();
    }

    @Test
    public void choosingARouteStoresItInTheUsersRecordAndReloads() {
        // The confirmed choice is stored in preferences and written under the student's record;
        // the screen then finishes and starts itself again.
        chooseSouthRoute();
        assertEquals("route2", preferences.getStringValue(AppConstants.PREF_USER_ROUTE_ID));
        assertEquals("bus2", preferences.getStringValue(AppConstants.PREF_BUS_TRACKING_KEY));
        assertEquals(record("routeId", "route2", "routeName", "South Route", "busKey", "bus2", "busName", "Bus B",
                "busNumber", "TN02 5678"), TestData.read("students_tb/inst1/user1"));
        assertTrue(activity.isFinishing());
        assertEquals("MapsActivity", opened());

        // Logs in again as staff to check that the same flow writes under the staff table instead.
        preferences = TestData.logIn(TestData.userRecord("staffId", "T1"), "Staff", "college");
        chooseSouthRoute();
        assertEquals("South Route", TestData.read("staffs_tb/inst1/user1/routeName"));
    }

    @Test
    public void drivingBusIsTrackedWithItsStopsAndMovesOnUpdates() {
        DBHelper.init(RuntimeEnvironment.getApplication());
        // Stores one empty stop first; the count of 3 below shows the three fetched stops replace
        // it rather than adding to it.
        DBHelper.addStops(new BusStops());
        tracking("11:00");
        GoogleMap map = map();
        // A "direction" of "1" gives a pickup title that runs from the end point to the start
        // point.
        assertEquals("PickUp ( End -> Start )", text(R.id.titleTv));
        assertEquals("A%B%C", preferences.getStringValue(AppConstants.PREF_BUS_STOPS_LIST));
        assertEquals(3, DBHelper.getAllBusStops().size());
        assertEquals("Next Stop : ", text(R.id.nextStopLabelTv));
        assertEquals("Bus will arrive at 11:00", text(R.id.arrivalTimeTv));
        // At 12:xx local time the bus is 60 to 119 minutes past B's 11:00, inside the accepted
        // range of 60 to 129.
        assertTrue(text(R.id.delayTimeTv).matches("Delay : ([6-9]\\d|1[0-2]\\d) min"));
        // The bus, then white ends (a pickup starts at C) and black middle stops, told by icon size.
        List<Marker> markers = map.getMarkers();
        Marker busMarker = markers.get(0);
        assertEquals(new LatLng(11.005, 77.0), busMarker.getPosition());
        assertEquals("C", markers.get(1).getTitle());
        // Icon width tells the kinds apart: 65 px for an end stop and 50 px for a middle stop such
        // as B.
        assertEquals(65, markers.get(2).getIcon().getBitmap().getWidth());
        assertEquals(50, markers.get(3).getIcon().getBitmap().getWidth());
        assertEquals(4, markers.size());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        View busInfo = map.getInfoWindowAdapter().getInfoContents(busMarker);
        assertEquals("Bus A", text(busInfo, R.id.stopNameTv));
        View stopInfo = map.getInfoWindowAdapter().getInfoContents(markers.get(3));
        assertEquals("B", text(stopInfo, R.id.stopNameTv));
        assertEquals("Arrives at 11:00", text(stopInfo, R.id.stopArrivalTimeTv));

        // Adds one point at 11.007 to the path, which moves the bus along its route.
        update("busPath", "11.0,77.0:11.003,77.0:11.005,77.0:11.007,77.0");
        idleFor(1);
        double latitude = busMarker.getPosition().latitude;
        // After one second the marker lies strictly between the old and new points, so it slides
        // rather than jumps.
        assertTrue(latitude > 11.005 && latitude < 11.007);
        idleFor(3);
        // Three more seconds bring it exactly to the new point.
        assertEquals(11.007, busMarker.getPosition().latitude, 1e-9);
        // The marker object itself is moved, not removed and added again.
        assertSame(busMarker, map.getMarkers().get(0));
        assertEquals(2, map.getPolylines().size());
    }

    @Test
    public void trackingTextsFollowDirectionDelayStopAndTrip() {
        // A drop trip, the bus 22 m from B, whose arrival is still to come.
        tracking("23:00", "direction", "-1", "busLocation", "11.0098,77.0",
                "busPath", "11.0,77.0:11.005,77.0:11.0098,77.0");
        // A "direction" of "-1" gives a drop trip, titled from the start point to the end point.
        assertEquals("Drop ( Start -> End )", text(R.id.titleTv));
        // With the bus about 22 m from B (0.0002 degrees), the label reads "Current Stop" instead
        // of "Next Stop".
        assertEquals("Current Stop : ", text(R.id.nextStopLabelTv));
        assertEquals("Bus will reach at 23:00", text(R.id.arrivalTimeTv));
        // B's 23:00 is still to come, so no delay is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.delayTimeTv).getVisibility());
        // A next stop order of 0 means the trip has not left its first stop.
        update("nextStopOrderId", "0");
        assertEquals("Bus is about to start..", text(R.id.arrivalTimeTv));

        // With tracking off, the screen shows where the trip will begin, which depends on the
        // direction.
        update("trackEnabled", false);
        assertEquals("Drop from : Start", text(R.id.nextStopTv));
        update("direction", "1");
        assertEquals("Pickup from : End", text(R.id.nextStopTv));
        assertEquals("Bus is on the way to start pickup", text(R.id.arrivalTimeTv));
        // When the trip is completed, that text replaces the arrival line.
        update("trackEnabled", true, "destinationReached", true, "tripCompleted", true);
        assertEquals("Trip completed", text(R.id.arrivalTimeTv));
    }

    @Test
    public void withoutStoredOrArrivalStopsTheRoutesDefaultStopsAreUsed() {
        bus();
        launch();
        assertEquals("PickUp ( End -> Start )", text(R.id.titleTv));
        // With no stops in either table, not even the bus marker is drawn.
        assertTrue(map().getMarkers().isEmpty());

        // Stops stored under the route's own table, with no arrival time for B, are used whether
        // tracking is on or off.
        stops("busstops_tb/inst1/route1", "");
        for (boolean trackEnabled : new boolean[]{false, true}) {
            bus("trackEnabled", trackEnabled);
            launch();
            assertEquals("A%B%C", preferences.getStringValue(AppConstants.PREF_BUS_STOPS_LIST));
            // Three stops plus the bus; each pass launches a new screen, kept for tearDown.
            assertEquals(4, map().getMarkers().size());
        }
    }

    @Test
    public void busNotDrivingShowsTheNextTripAndOnlyTheBus() {
        tracking("11:00", "driving", false);
        // At 12:xx local time the next departure from "07:00,17:30" is 17:30.
        assertEquals("Next trip is at 17:30\nPlease Check Bus Detail for more info.", text(R.id.titleTv));
        List<Marker> markers = map().getMarkers();
        assertEquals(1, markers.size());
        // The single marker left is the bus, titled with the route it serves.
        assertEquals("Goes to North Route", markers.get(0).getTitle());
    }

    @Test
    public void bellNearTheNextStopRingsOncePerStop() {
        tracking("11:00");
        // The user is about 55 m from B, the next stop, so the press raises the count from 2 to 3.
        assertEquals("3", ring());
        // A successful request turns the bell button blue.
        assertEquals(activity.getColor(R.color.app_blue), activity.findViewById(R.id.bellFab).getBackgroundTintList().getDefaultColor());
        assertEquals("Request to wait is success..", snackbar());
        // A second press for the same stop leaves the count unchanged.
        assertEquals("3", ring());
        // Moving the next stop to C, with the user about 55 m from C, lets the bell ring once
        // more.
        update("nextStopOrderId", "2");
        userAt(11.0195);
        assertEquals("4", ring());
    }

    @Test
    public void bellRefusesUsersTooFarFromTheStopOrTooNearTheBus() {
        tracking("11:00");
        // About 220 m from B: refused as too far, and the count stays at 2.
        userAt(11.0080);
        assertEquals("2", ring());
        assertEquals("Sorry you are far away to the bus..", snackbar());
        // About 11 m from the bus at 11.005: refused as too near it.
        userAt(11.0051);
        assertEquals("2", ring());
        assertEquals("You are near to the bus..", snackbar());
    }

    @Test
    public void sosNearTheDrivingBusIsSentAndMarked() {
        // About 55 m from the bus, so the SOS is accepted.
        userAt(11.0055);
        tracking("11:00");
        sos();
        // The SOS is stored on the bus under the user's key, holding the name from the test user
        // record and the location as "latitude,longitude".
        Map<?, ?> sent = (Map<?, ?>) TestData.read(BUS + "/sos/user1");
        assertEquals("Asha", sent.get("name"));
        assertEquals("11.0055,77.0", sent.get("location"));
        // A copy goes under today's date for the institute; its single entry must equal the
        // bus-side record.
        Map<?, ?> dated = (Map<?, ?>) TestData.read("sos_tb/inst1/bus1/" + AppUtility.getCurrentDate() + "/users");
        assertEquals(sent, dated.values().iterator().next());
        assertEquals("SOS is successfull..", ShadowToast.getTextOfLatestToast());
        Spanned title = (Spanned) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle();
        // After an SOS, the first menu item's title is tinted with the error colour.
        assertEquals(activity.getColor(R.color.error_color),
                title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void sosIsRefusedFarFromTheBusOrWhenTheTripIsNotOn() {
        tracking("11:00");
        sos();
        // About 500 m from the bus, the press is dropped without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        userAt(11.0055);
        // The first pass completes the trip; the second also stops the bus, with the trip still
        // completed from the first pass.
        for (String change : new String[]{"tripCompleted", "driving"}) {
            update(change, change.equals("tripCompleted"));
            // Clearing the toasts means each assertion sees only the toast from its own press.
            ShadowToast.reset();
            sos();
            assertEquals("SOS will work when bus track is enabled..", ShadowToast.getTextOfLatestToast());
        }
        // No refused SOS wrote anything under the SOS table.
        assertNull(TestData.read("sos_tb"));
    }

    @Test
    public void drawerOpensEachScreen() {
        tracking("11:00");
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getHeaderView(0).findViewById(R.id.profileDataLayout).performClick();
        // Both the toolbar title and the drawer rows are tried, along with the privacy and terms
        // links, which open as view intents with a URL.
        for (int id : new int[]{R.id.titleTv, R.id.navBusDetailLayout, R.id.navSettingLayout, R.id.navNotificationLayout,
                R.id.privacyTv, R.id.termsTv}) {
            activity.findViewById(id).performClick();
        }
        for (int id : new int[]{R.id.nav_notification, R.id.nav_busdetail, R.id.nav_settings}) {
            navigationView.getMenu().performIdentifierAction(id, 0);
        }
        List<String> screens = new ArrayList<>();
        // opened() returns null once every started intent has been taken.
        for (String screen = opened(); screen != null; screen = opened()) {
            screens.add(screen);
        }
        // Latest first.
        assertEquals(Arrays.asList("SettingsActivity", "BusDetailActivity", "NotificationTabActivity",
                AppConstants.TERMS_LINK, AppConstants.PRIVACY_LINK, "NotificationTabActivity", "SettingsActivity",
                "BusDetailActivity", "BusDetailActivity", "ProfileActivity"), screens);

        // Logging out asks for confirmation; the positive button clears the login flag.
        navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        press(Dialog.BUTTON_POSITIVE);
        assertFalse(preferences.getBooleanValue(AppConstants.PREF_IS_LOGGEDIN));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The new-task and clear-task flags start the login screen with no screen below it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void notificationBadgeRecentRowOfflineRowAndLogoutNo() {
        tracking("11:00");
        // The stored notification is dated today, so its time is shown as "Today at 10:30".
        preferences.setStringValue(AppConstants.PREF_RECENT_NOTIFICATION, "Holiday tomorrow");
        preferences.setStringValue(AppConstants.PREF_RECENT_NOTIFICATION_TIME, AppUtility.getCurrentDate() + " 10:30");
        preferences.setStringValue(AppConstants.PREF_RECENT_NOTIFICATION_TYPE, "holiday");
        // This local broadcast makes the screen reload the recent notification and its badge from
        // preferences.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(AppConstants.STR_NOTIFICATION_FILTER));
        TestData.idle();
        assertEquals("1+", text(R.id.notificationCountTv));
        assertEquals("Holiday tomorrow", text(R.id.notificationTv));
        assertEquals("Today at 10:30", text(R.id.notificationTimeTv));
        // Tapping the row opens the notification screen with the type as an extra and clears the
        // badge.
        activity.findViewById(R.id.notificationLayout).performClick();
        assertEquals("holiday", shadowOf(activity).getNextStartedActivity().getStringExtra("notification_type"));
        assertEquals("", text(R.id.notificationCountTv));

        // While offline, the drawer's notification row opens nothing.
        network(null);
        activity.findViewById(R.id.navNotificationLayout).performClick();
        assertNull(opened());
        activity.findViewById(R.id.navLogoutLayout).performClick();
        // Declining logout keeps the user logged in and moves the drawer highlight back to the
        // home row.
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals(activity.getColor(R.color.nav_bg), ((ColorDrawable) activity.findViewById(R.id.navHomeLayout).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.white), ((ColorDrawable) activity.findViewById(R.id.navLogoutLayout).getBackground()).getColor());
        assertTrue(preferences.getBooleanValue(AppConstants.PREF_IS_LOGGEDIN));
    }

    @Test
    public void refreshOfflineModeReconnectAndMapClick() {
        tracking("11:00");
        GoogleMap map = map();
        // The refresh shows a progress dialog that is gone after a second.
        activity.findViewById(R.id.refreshCardView).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleFor(1);
        assertFalse(progress.isShowing());
        update("nextStopName", "B stop");
        assertEquals("B stop", text(R.id.nextStopTv));
        // While paused, the screen ignores bus changes; resuming loads the latest value.
        controllers.get(0).pause();
        update("nextStopName", "B halt");
        assertEquals("B stop", text(R.id.nextStopTv));
        controllers.get(0).resume();
        TestData.idle();
        assertEquals("B halt", text(R.id.nextStopTv));

        // A map click centres the camera on the clicked point at zoom 12.
        map.getOnMapClickListener().onMapClick(new LatLng(11.1, 77.1));
        assertEquals(new LatLng(11.1, 77.1), map.getCameraTarget());
        assertEquals(12, map.getCameraZoom(), 0);

        network(null);
        // With no network, the connectivity broadcast shows the offline text, clears every marker
        // and centres the map on the user's last fix.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestData.idle();
        assertEquals(activity.getString(R.string.no_internet), text(R.id.busNameTv));
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(new LatLng(11.0095, 77.0), map.getCameraTarget());
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestData.idle();
        // When the network returns, the screen finishes and starts itself again.
        assertTrue(activity.isFinishing());
        assertEquals("MapsActivity", opened());
    }

    @Test
    public void gpsOffDialogClosesTheScreenEitherWay() {
        // With GPS off, launching shows a dialog first.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Either button closes the screen; only the positive one opens the system location
        // settings.
        for (int button : new int[]{Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE}) {
            tracking("11:00");
            press(button);
            assertTrue(activity.isFinishing());
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(button == Dialog.BUTTON_POSITIVE, settings != null
                    && android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
        }
    }
}
