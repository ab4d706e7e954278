/*
 * Signs the user in against the Firebase Realtime Database in asynchronous steps. onCreate starts
 * loading the institutes, the login button runs validate, and findUser searches the user tables,
 * calling itself once to move from students to staff. The institute list is the state these steps
 * share: the first read fills it and validate searches it by name. Every read is one-time, so
 * later database changes are not seen until the screen is created again. On a match, logIn copies
 * the record into preferences and starts the tracking screen.
 */
package com.selvanor.studentsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.model.InstituteDetail;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Login screen: the user picks the institute and enters the user id and password. The id is
 * looked up among the institute's students, then its staff; on a matching password every field
 * of the user's record and the institute's details are stored in preferences and the tracking
 * screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    AutoCompleteTextView instituteAutoComTv;
    TextInputEditText userIdEdt, passwordEdt;
    private TextInputLayout instituteAutoComTvLayout, userIdEdtLayout, passwordEdtLayout;
    PreferencesManager preferencesManager;
    /**
     * Filled asynchronously by getInstituteList. Until that read returns the list is empty, so
     * validate finds no institute and shows the institute error.
     */
    ArrayList<InstituteDetail> instituteDetailArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferencesManager = new PreferencesManager(this);
        instituteAutoComTv = findViewById(R.id.instituteAutoComTv);
        userIdEdt = findViewById(R.id.userIdEdt);
        passwordEdt = findViewById(R.id.passwordEdt);
        instituteAutoComTvLayout = findViewById(R.id.instituteAutoComTvLayout);
        userIdEdtLayout = findViewById(R.id.userIdEdtLayout);
        passwordEdtLayout = findViewById(R.id.passwordEdtLayout);
        // The read is only started here; its result arrives later in the listener, possibly after
        // the login button is already usable.
        getInstituteList();

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });
    }

    /**
     * One-time read of institute_tb into the institute dropdown. Each entry keeps its database key.
     */
    private void getInstituteList() {
        // A single-value listener, so the dropdown shows the table as it was at this one read.
        FirebaseDatabase.getInstance().getReference(AppConstants.PREF_INSTITUTE_TABLE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing keeps the list and the dropdown names in step, index for index.
                instituteDetailArrayList.clear();
                ArrayList<String> institute_names = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    InstituteDetail instituteDetail = snapshot.getValue(InstituteDetail.class);
                    // The key is the child's name, not part of its stored value, so it is copied
                    // in here; findUser and logIn use it to address the institute's nodes.
                    instituteDetail.setInstituteKey(snapshot.getKey());
                    instituteDetailArrayList.add(instituteDetail);
                    institute_names.add(instituteDetail.getInstitute());
                }
                // The dropdown holds names only; validate maps the chosen text back to an
                // InstituteDetail by equal name, so of two institutes with the same name the first
                // one listed wins.
                instituteAutoComTv.setAdapter(new ArrayAdapter<>(LoginActivity.this, R.layout.dropdown_menu_popup_item, institute_names));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Every empty field gets its error; with all three filled, the user is looked up among the
     * students of the chosen institute.
     */
    private void validate() {
        // The comparison is exact, so typed text that differs from a listed name in case or
        // spacing counts as no institute.
        InstituteDetail institute = null;
        for (InstituteDetail instituteDetail : instituteDetailArrayList) {
            if (instituteDetail.getInstitute().equals(instituteAutoComTv.getText().toString())) {
                institute = instituteDetail;
                break;
            }
        }
        String user_id = userIdEdt.getText().toString();
        String password = passwordEdt.getText().toString();
        // Each error is set or cleared on every press, so a field that has been corrected loses
        // its old message.
        instituteAutoComTvLayout.setError(institute == null ? getString(R.string.error_institute) : null);
        userIdEdtLayout.setError(user_id.isEmpty() ? getString(R.string.error_user_id) : null);
        passwordEdtLayout.setError(password.isEmpty() ? getString(R.string.error_password) : null);
        // Only the students table is searched here; the staff table is reached through findUser's
        // fallback.
        if (institute != null && !user_id.isEmpty() && !password.isEmpty()) {
            findUser(institute, user_id, password, AppConstants.PREF_STR_STUDENTS_TB);
        }
    }

    /**
     * One-time read of table/institute_key for the record whose id field equals the user id. A
     * student id not found is looked for among the staff; a staff id not found is refused.
     */
    private void findUser(final InstituteDetail institute, final String user_id, final String password, final String table) {
        // The table being read decides the id field, the user type label passed to logIn, and
        // whether a miss falls back to another table.
        final boolean isStudent = table.equals(AppConstants.PREF_STR_STUDENTS_TB);
        final String id_field = isStudent ? AppConstants.PREF_STR_STUDENT_ID : AppConstants.PREF_STR_STAFF_ID;
        FirebaseDatabase.getInstance().getReference(table).child(institute.getInstituteKey()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    // Both sides are compared as strings through String.valueOf, so a numeric id
                    // stored in the database matches the same typed digits.
                    if (user_id.equals(String.valueOf(user.child(id_field).getValue()))) {
                        if (password.equals(String.valueOf(user.child(AppConstants.PREF_USER_PASSWORD).getValue()))) {
                            logIn(institute, user, user_id, isStudent ? getString(R.string.user_type_student) : getString(R.string.user_type_staff));
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                        }
                        // The search stops at the first record with this id, so a wrong password
                        // there does not go on to the staff table, even if a staff record has the
                        // same id.
                        return;
                    }
                }
                // Example: id 1001 absent from students_tb/<institute key> starts a second read of
                // staffs_tb/<institute key>; if it is absent there too, user_not_found is shown.
                if (isStudent) {
                    findUser(institute, user_id, password, AppConstants.PREF_STR_STAFFS_TB);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.user_not_found, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each field of the record is stored under its own name, which the AppConstants keys use.
     * Clearing the task means Back cannot return to this screen.
     */
    private void logIn(InstituteDetail institute, DataSnapshot user, String user_id, String user_type) {
        // Each field's value is stored in its String.valueOf form. A field whose name equals one
        // of the keys written below is overwritten by those explicit values.
        for (DataSnapshot field : user.getChildren()) {
            preferencesManager.setStringValue(field.getKey(), String.valueOf(field.getValue()));
        }
        // SelectRouteFragment combines this key with the stored institute key and user type to
        // address the user's record when it writes the chosen route.
        preferencesManager.setStringValue(AppConstants.PREF_USER_KEY, user.getKey());
        preferencesManager.setStringValue(AppConstants.PREF_USER_ID, user_id);
        // This label is the same string resource that SelectRouteFragment compares against to
        // choose students_tb or staffs_tb.
        preferencesManager.setStringValue(AppConstants.PREF_USER_TYPE, user_type);
        preferencesManager.setStringValue(AppConstants.PREF_USER_INSTITUTE_KEY, institute.getInstituteKey());
        preferencesManager.setStringValue(AppConstants.PREF_USER_INSTITUTE_NAME, institute.getInstitute());
        preferencesManager.setStringValue(AppConstants.PREF_INSTITUTE_TYPE, institute.getInstitutetype());
        preferencesManager.setStringValue(AppConstants.PREF_INSTITUTE_ADDRESS, institute.getAddress());
        preferencesManager.setStringValue(AppConstants.PREF_INSTITUTE_LOGO, institute.getProfileUrl());
        // The logged-in flag is written only after every other value has been stored.
        preferencesManager.setBooleanValue(AppConstants.PREF_IS_LOGGEDIN, true);
        Intent intent = new Intent(LoginActivity.this, MapsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
