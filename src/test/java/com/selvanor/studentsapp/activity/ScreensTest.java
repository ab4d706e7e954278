/*
 * Robolectric tests of four smaller screens, run as a logged-in college student with a cleared
 * database: onboarding, bus details, notifications and settings. Bus details are read from values
 * stored in preferences, notifications from the database, and the sound setting from preferences,
 * which is why the settings test launches the screen twice. Each test destroys the controllers it
 * created.
 */
package com.selvanor.studentsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.TestData;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private PreferencesManager preferences;

    @Before
    public void logIn() {
        TestData.clearDatabase();
        preferences = TestData.logIn(TestData.userRecord("studentId", "S1"), "Student", "college");
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a notification record with a message and a "dd-MM-yyyy HH:mm" date-time string, as
     * the screen displays them.
     */
    private Map<String, Object> notification(String message, String dateTime) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("message", message);
        notification.put("dateTime", dateTime);
        return notification;
    }

    private String row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view, with no view to reuse, and reads one of its text
        // fields.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void onboardingGoesOnToLogin() {
        ActivityController<OnBoardActivity> controller = Robolectric.buildActivity(OnBoardActivity.class).setup();
        // Getting started opens login and closes onboarding.
        controller.get().findViewById(R.id.getStartedBtn).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void busDetailShowsWhatTrackingStored() {
        preferences.setStringValue(AppConstants.PREF_DRIVER_NAME, "Kumar");
        preferences.setStringValue(AppConstants.PREF_BUS_SOURCE, "Depot");
        preferences.setStringValue(AppConstants.PREF_BUS_DESTINATION, "Campus");
        preferences.setStringValue(AppConstants.PREF_BUS_TIMINGS, "07:30,16:15");
        preferences.setStringValue(AppConstants.PREF_BUS_STOPS_LIST, "Depot%Market%Campus");
        ActivityController<BusDetailActivity> controller = Robolectric.buildActivity(BusDetailActivity.class).setup();
        BusDetailActivity activity = controller.get();
        // The bus name, number and route come from the logged-in user's setup; the driver, source,
        // destination, timings and stops come from the values stored above.
        assertEquals("Bus name : Bus A", text(activity, R.id.busNameTv));
        assertEquals("Bus number : TN01 1234", text(activity, R.id.busNumberTv));
        assertEquals("Driver : Kumar", text(activity, R.id.driverNameTv));
        assertEquals("Route : North Route", text(activity, R.id.routeNameTv));
        assertEquals("Depot -> Campus", text(activity, R.id.sourceDestinationTv));
        // The timings string is split at commas and joined again with ", ".
        assertEquals("Timings : 07:30, 16:15", text(activity, R.id.timingsTv));
        // The stop list is split at each % and shown one stop per line.
        assertEquals("Depot\nMarket\nCampus", text(activity, R.id.busStopsTv));
        controller.pause().stop().destroy();
    }

    @Test
    public void notificationsShowATabPerTypeOpenOnTheNamedOneAndFollowChanges() {
        TestData.put("notification_tb/inst1/exam/n1", notification("Exams start Monday", "01-02-2024 09:00"));
        TestData.put("notification_tb/inst1/holiday/n1", notification("No bus on Friday", "02-02-2024 18:45"));
        Intent launch = new Intent().putExtra("notification_type", "holiday");
        ActivityController<NotificationTabActivity> controller =
                Robolectric.buildActivity(NotificationTabActivity.class, launch).setup();
        TestData.idle();
        NotificationTabActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.notificationTabLayout);
        ListView list = activity.findViewById(R.id.notificationListView);
        // One tab is shown for each notification type in the table.
        assertEquals(2, tabs.getTabCount());
        // The "notification_type" extra selects its tab at launch.
        assertEquals("holiday", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals("No bus on Friday", row(list, 0, android.R.id.text1));
        // The date and time are joined with " at ".
        assertEquals("02-02-2024 at 18:45", row(list, 0, android.R.id.text2));

        tabs.getTabAt(0).select();
        assertEquals("Exams start Monday", row(list, 0, android.R.id.text1));
        // Adding a notification while the screen is open updates the list without changing the
        // selected tab.
        TestData.put("notification_tb/inst1/exam/n2", notification("Results out", "03-02-2024 10:00"));
        assertEquals("exam", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals("Results out", row(list, 1, android.R.id.text1));
        controller.pause().stop().destroy();
    }

    @Test
    public void settingsSwitchFlipsAndKeepsTheSoundSetting() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        CompoundButton soundSwitch = controller.get().findViewById(R.id.notificationSoundSwitch);
        // The sound switch starts off for a new login.
        assertFalse(soundSwitch.isChecked());
        soundSwitch.performClick();
        assertTrue(preferences.getBooleanValue(AppConstants.IS_NOTIFICATION_SOUND_ON));
        controller.pause().stop().destroy();

        // A new screen reads the stored value back, so the switch starts on.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(((CompoundButton) controller.get().findViewById(R.id.notificationSoundSwitch)).isChecked());
        controller.pause().stop().destroy();
    }
}
