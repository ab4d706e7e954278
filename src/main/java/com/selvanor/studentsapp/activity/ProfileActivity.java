/*
 * Shows the signed-in user's profile from cached preferences and lets them edit email, phone,
 * emergency contact, department and semester, then writes those edits to the Firebase Realtime
 * Database. onCreate finds the views, fills them from preferences, starts one-time reads of the
 * institute's department and semester lists for the drop-downs, and sets labels and visibility for
 * a student or a staff user. A tap on update runs validate only while connected. validate compares
 * the fields with the cached values, checks them in a fixed order and passes a map to updateData.
 * After a successful write, updateData copies the same values back into preferences and leaves the
 * screen.
 */
package com.selvanor.studentsapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.model.Department;
import com.selvanor.studentsapp.model.Semister;
import com.selvanor.studentsapp.receiver.ConnectivityReceiver;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.AppUtility;
import com.selvanor.studentsapp.util.PreferencesManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {
    ImageView backImageView;
    TextInputEditText altPhoneEdt,parentNameEdt,bloodGroupEdt,genderEdt,emailEdt,phoneEdt,instituteEdt;
    private TextInputLayout parentNameEdtLayout,altPhoneEdtLayout,phoneEdtLayout,emailEdtLayout,
                           passwordEdtLayout;
     TextInputEditText studentIdEdt;
     private TextInputLayout studentIdEdtLAyout;
     TextInputEditText stNameEdt;
    private TextInputLayout stNameEdtLayout;
    TextView updateTv;
    AutoCompleteTextView deptAutoComTv, semAutoComTv;
    private TextInputLayout semAutoComTvLayout,deptAutoComTvLayout;
    PreferencesManager preferencesManager;
    /**
     * The pf_ values hold the editable fields as cached when bindView ran, and validate compares
     * the current text against them to decide whether anything changed. institute_key is the child
     * key under which department lists, semester lists and user records are read and written.
     */
    String user_table,pf_email,pf_phone,pf_emer_contact_name,pf_emer_contact_number,pf_dept,pf_sem,
            user_type,institute_type,institute_key="";
    ArrayAdapter<String> semAdapter,deptAdapter;
    /**
     * Filled by the one-time database reads; each entry keeps its database key, but only the names
     * are shown in the drop-downs.
     */
    ArrayList<Semister> semisterArrayList = new ArrayList<>();
    ArrayList<Department> departmentArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        preferencesManager = new PreferencesManager(this);
        // Read before any database call, because getDepartmentList, getSemisterList and updateData
        // all use it as a child path.
        institute_key = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);
        // initView has to run before bindView, which writes into the views that initView looks up.
        initView();
        bindView();
        // Called before the user-type branch because it makes the department field visible. The
        // branch below can then hide it for students at non-college institutes, while staff keep
        // it visible.
        getDepartmentList();
        // Any user type other than the student string, compared ignoring case, takes the staff
        // path.
        if(preferencesManager.getStringValue(AppConstants.PREF_USER_TYPE).equalsIgnoreCase(getResources().getString(R.string.user_type_student))){
           user_table = AppConstants.PREF_STR_STUDENTS_TB;
            stNameEdtLayout.setHint(getResources().getString(R.string.hint_stname));
            studentIdEdtLAyout.setHint(getResources().getString(R.string.hint_stid));
           if(preferencesManager.getStringValue(AppConstants.PREF_INSTITUTE_TYPE).equalsIgnoreCase
                   (getResources().getString(R.string.institute_type_college))){
               deptAutoComTvLayout.setVisibility(View.VISIBLE);
           }else {
               deptAutoComTvLayout.setVisibility(View.GONE);
           }
            semAutoComTvLayout.setVisibility(View.VISIBLE);
            // Only students load the semester list; for staff it is never fetched and the semester
            // field stays hidden.
            getSemisterList();
        }else {
            user_table = AppConstants.PREF_STR_STAFFS_TB;
            stNameEdtLayout.setHint(getResources().getString(R.string.hint_staff_name));
            studentIdEdtLAyout.setHint(getResources().getString(R.string.hint_staff_id));
            semAutoComTvLayout.setVisibility(View.GONE);
        }
        emailEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This only clears an error that validate set; nothing is re-checked here. The
                // error goes once the field holds at least two characters.
                if(editable.length() > 1){
                    emailEdtLayout.setError(null);
                }
            }
        });

        parentNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The parent name needs four or more characters before its error clears: "abcd"
                // clears it, "abc" does not.
                if(editable.length() > 3){
                    parentNameEdtLayout.setError(null);
                }
            }
        });

        phoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // As with email, two characters are enough to clear the phone error, even though
                // validate needs ten.
                if(editable.length() > 1){
                    phoneEdtLayout.setError(null);
                }
            }
        });

        altPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 1){
                    altPhoneEdtLayout.setError(null);
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, a tap only shows a snackbar anchored to the update button, and no
                // validation or write happens.
                if(ConnectivityReceiver.isConnected()){
                    validate();
                }else {
                    Snackbar snackbar =  Snackbar.make(findViewById(R.id.updateTv) , getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Reads the institute type and user type fresh from preferences on each tap. updateData also
     * depends on the user_type value set here.
     */
    private void validate() {
        boolean valid = true;
        boolean isDataChaged=false;
        institute_type = preferencesManager.getStringValue(AppConstants.PREF_INSTITUTE_TYPE);
        user_type = preferencesManager.getStringValue(AppConstants.PREF_USER_TYPE);
        final String email = emailEdt.getText().toString();
        final String phone = phoneEdt.getText().toString();
        final String altPhone = altPhoneEdt.getText().toString();
        final String parentName = parentNameEdt.getText().toString();
        final String dept = deptAutoComTv.getText().toString();
        final String semister = semAutoComTv.getText().toString();
        if(!email.equalsIgnoreCase(pf_email)){
            isDataChaged=true;
        }else if(!phone.equalsIgnoreCase(pf_phone)){
            isDataChaged=true;
        }else if(!parentName.equalsIgnoreCase(pf_emer_contact_name)){
            isDataChaged=true;
        }else if(!altPhone.equalsIgnoreCase(pf_emer_contact_number)){
            isDataChaged=true;
        }else if(!dept.equalsIgnoreCase(pf_dept)){
            isDataChaged=true;
        }else if(!semister.equalsIgnoreCase(pf_sem)){
            isDataChaged=true;
        }

        if(!isDataChaged){
            Toast.makeText(this, "No changes found", Toast.LENGTH_SHORT).show();
            return;
        }

        // The checks run in this order and only the first failure is reported, so a bad email
        // hides a short phone until the email is fixed. The phone checks count characters only:
        // nine characters fail, ten or more pass.
        if(email.isEmpty() || !AppUtility.isValidEmail(email)){
            emailEdt.requestFocus();
            emailEdtLayout.setError("Enter a valid email id");
            valid = false;
        }else  if(phone.length() < 10){
            phoneEdt.requestFocus();
            phoneEdtLayout.setError("Enter 10 digit number");
            valid = false;
        }else if(parentName.isEmpty()){
            parentNameEdt.requestFocus();
            parentNameEdtLayout.setError("Enter emergency contact name");
            valid = false;
        }else if(altPhone.length() < 10){
            altPhoneEdt.requestFocus();
            altPhoneEdtLayout.setError("Enter 10 digit number");
            valid = false;
        }else if(altPhone.equalsIgnoreCase(phone)){
            altPhoneEdt.requestFocus();
            altPhoneEdtLayout.setError("Enter different number");
            valid = false;
        }else if(institute_type.equalsIgnoreCase("college") && dept.isEmpty()){
            Toast.makeText(this, "Select department", Toast.LENGTH_SHORT).show();
            valid = false;
        }else if(institute_type.equalsIgnoreCase("college") &&
                user_type.equalsIgnoreCase(getResources().getString(R.string.user_type_student)) &&
                semister.isEmpty()) {
            Toast.makeText(this, "Select semister", Toast.LENGTH_SHORT).show();
            valid = false;
        }else if(institute_type.equalsIgnoreCase("school") &&
                user_type.equalsIgnoreCase(getResources().getString(R.string.user_type_student)) &&
                semister.isEmpty()){
            Toast.makeText(this, "Select class", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        if(valid){
            // All six keys are sent every time, including unchanged values. A department or
            // semester that no check required may be sent as an empty string.
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("email", email);
            objectMap.put("phone", phone);
            objectMap.put("parent", parentName);
            objectMap.put("emergency", altPhone);
            objectMap.put("department", dept);
            objectMap.put("semester", semister);
            updateData(objectMap);
        }
    }

    private void updateData(final Map<String, Object> objectMap) {
        // Disabled so that repeated taps cannot start parallel writes. Only the failure path turns
        // it back on, because success leaves the screen.
        updateTv.setEnabled(false);
        String user_key = preferencesManager.getStringValue(AppConstants.PREF_USER_KEY);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Updating data...");
        progressDialog.show();

        DatabaseReference databaseReference;
        // The table is chosen from the user_type that validate stored, so validate must run first.
        if(user_type.equalsIgnoreCase(getResources().getString(R.string.user_type_student))){
            databaseReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_STUDENTS_TB).
                    child(institute_key);
        }else {
            databaseReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_STAFFS_TB).
                    child(institute_key);
        }
        // updateChildren writes only the keys in the map under table/institute_key/user_key. The
        // record's other children, such as the name or id, are left as they are.
        databaseReference.child(user_key).updateChildren(objectMap).
                addOnSuccessListener(ProfileActivity.this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(ProfileActivity.this, "Data updated successfully..", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                // Caching the saved values makes them the baseline for bindView and for change
                // detection the next time the screen opens.
                preferencesManager.setStringValue(AppConstants.PREF_USER_EMAIL, objectMap.get("email").toString());
                preferencesManager.setStringValue(AppConstants.PREF_USER_PHONE, objectMap.get("phone").toString());
                preferencesManager.setStringValue(AppConstants.PREF_USER_PARENT_NAME, objectMap.get("parent").toString());
                preferencesManager.setStringValue(AppConstants.PREF_USER_ALT_PHONE, objectMap.get("emergency").toString());
                preferencesManager.setStringValue(AppConstants.PREF_USER_DEPT, objectMap.get("department").toString());
                preferencesManager.setStringValue(AppConstants.PREF_USER_SEM, objectMap.get("semester").toString());
                onBackPressed();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(ProfileActivity.this, "Data update failed..", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                updateTv.setEnabled(true);
            }
        });
    }

    /**
     * Reads every displayed value from preferences. The six editable values are also kept in the
     * pf_ fields so that validate can tell whether they were edited.
     */
    private void bindView() {
        pf_phone = preferencesManager.getStringValue(AppConstants.PREF_USER_PHONE);
        pf_email = preferencesManager.getStringValue(AppConstants.PREF_USER_EMAIL);
        pf_emer_contact_name = preferencesManager.getStringValue(AppConstants.PREF_USER_PARENT_NAME);
        pf_emer_contact_number = preferencesManager.getStringValue(AppConstants.PREF_USER_ALT_PHONE);
        pf_dept = preferencesManager.getStringValue(AppConstants.PREF_USER_DEPT);
        pf_sem = preferencesManager.getStringValue(AppConstants.PREF_USER_SEM);
        stNameEdt.setText(preferencesManager.getStringValue(AppConstants.PREF_USER_NAME));
        genderEdt.setText(preferencesManager.getStringValue(AppConstants.PREF_USER_GENDER));
        bloodGroupEdt.setText(preferencesManager.getStringValue(AppConstants.PREF_USER_BG));
        emailEdt.setText(pf_email);
        phoneEdt.setText(pf_phone);
        parentNameEdt.setText(pf_emer_contact_name);
        altPhoneEdt.setText(pf_emer_contact_number);
        instituteEdt.setText(preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_NAME));
        studentIdEdt.setText(preferencesManager.getStringValue(AppConstants.PREF_USER_ID));
        deptAutoComTv.setText(pf_dept);
        semAutoComTv.setText(pf_sem);
    }

    private void initView() {
        backImageView = findViewById(R.id.backImageView);
        updateTv = findViewById(R.id.updateTv);
        stNameEdtLayout = findViewById(R.id.stNameEdtLayout);
        parentNameEdtLayout = findViewById(R.id.parentNameEdtLayout);
        studentIdEdtLAyout = findViewById(R.id.studentIdEdtLAyout);
        semAutoComTvLayout = findViewById(R.id.semAutoComTvLayout);
        phoneEdtLayout = findViewById(R.id.phoneEdtLayout);
        emailEdtLayout = findViewById(R.id.emailEdtLayout);
        altPhoneEdtLayout = findViewById(R.id.altPhoneEdtLayout);
        deptAutoComTvLayout = findViewById(R.id.deptAutoComTvLayout);
        stNameEdt = findViewById(R.id.stNameEdt);
        phoneEdt = findViewById(R.id.phoneEdt);
        altPhoneEdt = findViewById(R.id.altPhoneEdt);
        parentNameEdt = findViewById(R.id.parentNameEdt);
        studentIdEdt = findViewById(R.id.studentIdEdt);
        emailEdt = findViewById(R.id.emailEdt);
        genderEdt = findViewById(R.id.genderEdt);
        bloodGroupEdt = findViewById(R.id.bloodpGrouEdt);
        instituteEdt = findViewById(R.id.instituteEdt);
        deptAutoComTv = findViewById(R.id.deptAutoComTv);
        semAutoComTv = findViewById(R.id.semAutoComTv);
    }

    /**
     * Reads sem_tb/institute_key once. Each child becomes a Semister with its key attached, and
     * the names fill the drop-down in child order.
     */
    private void getSemisterList(){
        semAutoComTvLayout.setVisibility(View.VISIBLE);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("sem_tb");
        databaseReference.child(institute_key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                semisterArrayList.clear();
                for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                    Semister semister = snapshot.getValue(Semister.class);
                    semister.setSemKey(snapshot.getKey());
                    semisterArrayList.add(semister);
                }

                // With no children the adapter is never set and the field offers no suggestions. A
                // cancelled read is ignored in onCancelled.
                if(semisterArrayList != null && semisterArrayList.size()>0){
                    String[] semister_array = new String[semisterArrayList.size()];
                    for(int i=0; i<semisterArrayList.size(); i++){
                        semister_array[i] = semisterArrayList.get(i).getSemName();
                    }
                    semAdapter = new ArrayAdapter<>(ProfileActivity.this, R.layout.dropdown_menu_popup_item, semister_array);
                    semAutoComTv.setAdapter(semAdapter);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Follows the same steps as getSemisterList over department_tb. It also makes the department
     * field visible, which onCreate may then hide.
     */
    private void getDepartmentList(){
        deptAutoComTvLayout.setVisibility(View.VISIBLE);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("department_tb");
        databaseReference.child(institute_key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                departmentArrayList.clear();
                for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                    Department department = snapshot.getValue(Department.class);
                    department.setDeptKey(snapshot.getKey());
                    departmentArrayList.add(department);
                }

                // If the department list is empty, the field keeps no suggestions but still
                // accepts typed text, which validate checks only for emptiness.
                if(departmentArrayList != null && departmentArrayList.size()>0){
                    String[] dept_array = new String[departmentArrayList.size()];
                    for(int i=0; i<departmentArrayList.size(); i++){
                        dept_array[i] = departmentArrayList.get(i).getDeptName();
                    }
                    deptAdapter = new ArrayAdapter<>(ProfileActivity.this, R.layout.dropdown_menu_popup_item, dept_array);
                    deptAutoComTv.setAdapter(deptAdapter);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
