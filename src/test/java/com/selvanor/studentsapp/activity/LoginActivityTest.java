/*
 * Drives the login screen end to end against seeded rows: one student and one staff record of
 * institute inst1. Each test fills the form through the real views, taps the login button and
 * idles the main looper so the database callbacks run. It then checks the next started activity,
 * the field errors and toasts, and the values left in the shared preferences.
 */
package com.selvanor.studentsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.TestData;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;

    @Before
    public void seed() {
        // Clears the tables first because the database keeps rows between tests. The student and
        // the staff member share the password "secret" but sit under different keys, user1 and
        // user2.
        TestData.clearDatabase();
        TestData.put("institute_tb/inst1", TestData.institute("college"));
        TestData.put("students_tb/inst1/user1", TestData.userRecord("studentId", "S1"));
        TestData.put("staffs_tb/inst1/user2", TestData.userRecord("staffId", "T1"));
        // setup runs create, start and resume. The extra idle lets the institute list load from
        // the database into the dropdown before a test reads it.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        TestData.idle();
    }

    @After
    public void destroy() {
        // Ends the activity's lifecycle before the next test clears and reseeds the database.
        controller.pause().stop().destroy();
    }

    /** Picks the institute from the loaded dropdown, types id and password, taps login. */
    private Intent logIn(String id, String password) {
        LoginActivity activity = controller.get();
        AutoCompleteTextView institutes = activity.findViewById(R.id.instituteAutoComTv);
        // Takes the first dropdown entry, which is inst1 because only one institute is seeded. The
        // false argument sets the text without filtering, so no suggestion popup opens.
        institutes.setText(institutes.getAdapter().getItem(0).toString(), false);
        ((TextView) activity.findViewById(R.id.userIdEdt)).setText(id);
        ((TextView) activity.findViewById(R.id.passwordEdt)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        TestData.idle();
        // Returns null when the tap started no other screen, which the refusal test depends on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private PreferencesManager preferences() {
        return new PreferencesManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void studentLogsInAndLandsOnTheTrackingScreen() {
        Intent next = logIn("S1", "secret");
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // These flags clear the back stack, so pressing back on the tracking screen does not
        // return to the login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        PreferencesManager preferences = preferences();
        assertTrue(preferences.getBooleanValue(AppConstants.PREF_IS_LOGGEDIN));
        assertEquals("Student", preferences.getStringValue(AppConstants.PREF_USER_TYPE));
        assertEquals("user1", preferences.getStringValue(AppConstants.PREF_USER_KEY));
        assertEquals("S1", preferences.getStringValue(AppConstants.PREF_USER_ID));
        assertEquals("Asha", preferences.getStringValue(AppConstants.PREF_USER_NAME));
        // The tracking key is taken from the record's busKey field, "bus1".
        assertEquals("bus1", preferences.getStringValue(AppConstants.PREF_BUS_TRACKING_KEY));
        assertEquals("North Route", preferences.getStringValue(AppConstants.PREF_USER_ROUTE_NAME));
        assertEquals("inst1", preferences.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY));
        assertEquals("Selvanor Institute", preferences.getStringValue(AppConstants.PREF_USER_INSTITUTE_NAME));
        assertEquals("college", preferences.getStringValue(AppConstants.PREF_INSTITUTE_TYPE));
        assertEquals("Main Road", preferences.getStringValue(AppConstants.PREF_INSTITUTE_ADDRESS));
        assertEquals("logo.png", preferences.getStringValue(AppConstants.PREF_INSTITUTE_LOGO));
    }

    @Test
    public void staffIdIsLookedUpAmongStaffAfterStudents() {
        // T1 exists only in staffs_tb. The stored key is therefore user2, the staff record's key,
        // and the id is kept under PREF_STR_STAFF_ID.
        Intent next = logIn("T1", "secret");
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Staff", preferences().getStringValue(AppConstants.PREF_USER_TYPE));
        assertEquals("user2", preferences().getStringValue(AppConstants.PREF_USER_KEY));
        assertEquals("T1", preferences().getStringValue(AppConstants.PREF_STR_STAFF_ID));
    }

    @Test
    public void emptyFieldsUnknownIdAndWrongPasswordAreRefused() {
        LoginActivity activity = controller.get();
        // With all three fields empty, the tap must set an error on each layout and start nothing.
        activity.findViewById(R.id.loginBtn).performClick();
        TestData.idle();
        for (int layout : new int[]{R.id.instituteAutoComTvLayout, R.id.userIdEdtLayout, R.id.passwordEdtLayout}) {
            assertNotNull(((TextInputLayout) activity.findViewById(layout)).getError());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An unknown id is refused with the user_not_found toast rather than a field error, so the
        // password layout stays without an error.
        assertNull(logIn("X9", "secret"));
        assertNull(((TextInputLayout) activity.findViewById(R.id.passwordEdtLayout)).getError());
        assertEquals(activity.getString(R.string.user_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(logIn("S1", "wrong"));
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // After both refusals the login flag is still false and the screen stays open.
        assertFalse(preferences().getBooleanValue(AppConstants.PREF_IS_LOGGEDIN));
        assertFalse(activity.isFinishing());
    }
}
