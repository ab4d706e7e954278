/*
 * Robolectric tests of the profile editing screen. Before each test the department and semester
 * lists are seeded; open() then logs in with the given user kind and institute type and launches
 * the screen. Tests fill the form fields, press update and check the messages shown, the record
 * written under the user's table and the stored preferences. The @After method destroys whichever
 * screen was launched last.
 */
package com.selvanor.studentsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Reassigned on every open(), so close() destroys only the latest screen; a test that opens
     * twice destroys the first itself.
     */
    private ActivityController<ProfileActivity> controller;
    private PreferencesManager preferences;

    @Before
    public void seed() {
        TestData.clearDatabase();
        // Two departments and one semester give the dropdowns known contents: 2 entries and "Sem
        // 1".
        TestData.put("department_tb/inst1/d1", Map.of("deptName", "CSE"));
        TestData.put("department_tb/inst1/d2", Map.of("deptName", "ECE"));
        TestData.put("sem_tb/inst1/s1", Map.of("semName", "Sem 1"));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private ProfileActivity open(String idField, String userType, String instituteType) {
        // The logged-in user always has the id "S100"; the id field and the user and institute
        // types decide which form fields appear.
        preferences = TestData.logIn(TestData.userRecord(idField, "S100"), userType, instituteType);
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Idling lets the department and semester lists arrive before the test reads the
        // dropdowns.
        TestData.idle();
        return controller.get();
    }

    private void type(ProfileActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private CharSequence errorOn(ProfileActivity activity, int layoutId) {
        // Returns null when the layout shows no error.
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    private void update(ProfileActivity activity) {
        // The update button validates the form and, if it passes, writes the changes; idling lets
        // that write finish.
        activity.findViewById(R.id.updateTv).performClick();
        TestData.idle();
    }

    @Test
    public void savesAValidChangeToTheRecordAndPreferences() {
        ProfileActivity activity = open("studentId", "Student", "college");
        // The form starts from the logged-in user's stored email.
        assertEquals("asha@example.com", ((TextView) activity.findViewById(R.id.emailEdt)).getText().toString());
        assertEquals(2, ((AutoCompleteTextView) activity.findViewById(R.id.deptAutoComTv)).getAdapter().getCount());
        assertEquals("Sem 1", ((AutoCompleteTextView) activity.findViewById(R.id.semAutoComTv)).getAdapter().getItem(0));

        type(activity, R.id.emailEdt, "asha@college.example");
        type(activity, R.id.deptAutoComTv, "ECE");
        update(activity);

        // The profile is written under the student table, and the untouched emergency number is
        // stored along with the changed fields.
        @SuppressWarnings("unchecked")
        Map<String, Object> record = (Map<String, Object>) TestData.read("students_tb/inst1/user1");
        assertEquals("asha@college.example", record.get("email"));
        assertEquals("ECE", record.get("department"));
        assertEquals("9123456780", record.get("emergency"));
        assertEquals("asha@college.example", preferences.getStringValue(AppConstants.PREF_USER_EMAIL));
        assertEquals("ECE", preferences.getStringValue(AppConstants.PREF_USER_DEPT));
        // A successful save closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheFieldsOfEachKindOfUser() {
        // A school student sees the class field but no department field.
        ProfileActivity school = open("studentId", "Student", "school");
        assertEquals(View.GONE, school.findViewById(R.id.deptAutoComTvLayout).getVisibility());
        assertEquals(View.VISIBLE, school.findViewById(R.id.semAutoComTvLayout).getVisibility());
        // The first screen is destroyed here because the next open() replaces the controller that
        // close() will destroy.
        controller.pause().stop().destroy();

        ProfileActivity staff = open("staffId", "Staff", "college");
        assertEquals(View.GONE, staff.findViewById(R.id.semAutoComTvLayout).getVisibility());
        assertEquals(View.VISIBLE, staff.findViewById(R.id.deptAutoComTvLayout).getVisibility());
        // For staff, the name and id fields are relabelled.
        assertEquals("Staff Name", ((TextInputLayout) staff.findViewById(R.id.stNameEdtLayout)).getHint().toString());
        assertEquals("Staff Id", ((TextInputLayout) staff.findViewById(R.id.studentIdEdtLAyout)).getHint().toString());
    }

    @Test
    public void schoolStaffSavesWithoutAClass() {
        ProfileActivity staff = open("staffId", "Staff", "school");
        // A school staff member can save with the class field left empty.
        type(staff, R.id.semAutoComTv, "");
        type(staff, R.id.phoneEdt, "9000000001");
        update(staff);
        assertEquals("9000000001", TestData.read("staffs_tb/inst1/user1/phone"));
    }

    @Test
    public void refusesUnchangedAndInvalidInputWithoutWriting() {
        ProfileActivity activity = open("studentId", "Student", "college");
        // Pressing update with nothing changed only shows a toast.
        update(activity);
        assertEquals("No changes found", ShadowToast.getTextOfLatestToast());

        // Each bad value is corrected before the next one is tried, so each press fails on exactly
        // one rule.
        type(activity, R.id.emailEdt, "not-an-email");
        update(activity);
        assertEquals("Enter a valid email id", errorOn(activity, R.id.emailEdtLayout));
        type(activity, R.id.emailEdt, "asha@example.com");

        type(activity, R.id.phoneEdt, "98765");
        update(activity);
        assertEquals("Enter 10 digit number", errorOn(activity, R.id.phoneEdtLayout));
        type(activity, R.id.phoneEdt, "9876543210");

        type(activity, R.id.parentNameEdt, "");
        update(activity);
        assertEquals("Enter emergency contact name", errorOn(activity, R.id.parentNameEdtLayout));
        type(activity, R.id.parentNameEdt, "Ravi");

        type(activity, R.id.altPhoneEdt, "91234");
        update(activity);
        assertEquals("Enter 10 digit number", errorOn(activity, R.id.altPhoneEdtLayout));
        type(activity, R.id.altPhoneEdt, "9876543210");
        // A 10-digit alternate number equal to the main phone number is refused.
        update(activity);
        assertEquals("Enter different number", errorOn(activity, R.id.altPhoneEdtLayout));
        type(activity, R.id.altPhoneEdt, "9123456780");

        // An empty department is reported by a toast, not by a field error.
        type(activity, R.id.deptAutoComTv, "");
        update(activity);
        assertEquals("Select department", ShadowToast.getTextOfLatestToast());

        @SuppressWarnings("unchecked")
        Map<String, Object> record = (Map<String, Object>) TestData.read("students_tb/inst1/user1");
        // The record path is still empty, so none of the refused presses wrote anything.
        assertNull(record);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineShowsNoInternetAndWritesNothing() {
        ProfileActivity activity = open("studentId", "Student", "college");
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen act offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        type(activity, R.id.emailEdt, "asha@college.example");
        update(activity);
        ArrayList<View> snackbarTexts = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(snackbarTexts,
                activity.getString(R.string.no_internet), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows the no-internet text, and neither the record nor the stored email
        // changes.
        assertEquals(1, snackbarTexts.size());
        assertNull(TestData.read("students_tb/inst1/user1"));
        assertEquals("asha@example.com", preferences.getStringValue(AppConstants.PREF_USER_EMAIL));
    }
}
