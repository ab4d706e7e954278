/*
 * Keeps a live listener on the institute's notification node and, on every change, rebuilds a map
 * from notification type to display rows. Tab titles are the map's keys, and selecting a tab swaps
 * the list's adapter to that key's rows, so the map is filled before showTabs adds tabs. The
 * listener is added in onCreate and removed in onDestroy, and the institute key comes from
 * preferences written at login.
 */
package com.selvanor.studentsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.AppUtility;
import com.selvanor.studentsapp.util.PreferencesManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The institute's notifications: a tab per notification type under notification_tb, and the
 * selected type's messages with their date-time. The "notification_type" extra picks the tab
 * first shown.
 */
public class NotificationTabActivity extends AppCompatActivity {
    TabLayout notificationTabLayout;
    ListView notificationListView;
    DatabaseReference notificationReference;
    ValueEventListener notificationValueEventListener;
    /**
     * LinkedHashMap keeps the types in the order the snapshot yields them, which becomes the tab
     * order. Each row maps "message" and the date-time key to the text shown in the two lines of
     * the list item.
     */
    Map<String, ArrayList<Map<String, String>>> notificationMap = new LinkedHashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_tab);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        notificationTabLayout = findViewById(R.id.notificationTabLayout);
        notificationListView = findViewById(R.id.notificationListView);
        // The listener is registered before any tab exists, so when showTabs adds a tab with
        // selection set to true, this callback fires and loads that tab's list.
        notificationTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The adapter is rebuilt on each selection from the current map entry, found by
                // the tab's text.
                notificationListView.setAdapter(new SimpleAdapter(NotificationTabActivity.this,
                        notificationMap.get(tab.getText().toString()), android.R.layout.simple_list_item_2,
                        new String[]{"message", AppConstants.PREF_STR_DATETIME}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // This key is written by LoginActivity.logIn.
        String institute_key = new PreferencesManager(this).getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);
        notificationReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_NOTIFICATION_TB).child(institute_key);
        notificationValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The whole map is rebuilt on each delivery, so types or messages removed from the
                // database disappear from the screen.
                notificationMap.clear();
                for (DataSnapshot type : dataSnapshot.getChildren()) {
                    ArrayList<Map<String, String>> messages = new ArrayList<>();
                    for (DataSnapshot notification : type.getChildren()) {
                        // The date-time "dd-MM-yyyy HH:mm" is shown as "<day label> at HH:mm".
                        String[] date_time = String.valueOf(notification.child(AppConstants.PREF_STR_DATETIME).getValue()).split(" ");
                        Map<String, String> message = new HashMap<>();
                        message.put("message", String.valueOf(notification.child("message").getValue()));
                        message.put(AppConstants.PREF_STR_DATETIME, getString(R.string.notification_time,
                                AppUtility.getNotificationDay(date_time[0]), date_time[1]));
                        messages.add(message);
                    }
                    // The type's key becomes the tab title and the lookup key that onTabSelected
                    // uses.
                    notificationMap.put(type.getKey(), messages);
                }
                showTabs();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // addValueEventListener delivers the current data once, and then again after every change
        // under this node.
        notificationReference.addValueEventListener(notificationValueEventListener);
    }

    /**
     * Rebuilds the tabs, keeping the selected type; the first load selects the type named by the
     * intent, else the first one.
     */
    private void showTabs() {
        // The current tab's title is read before removeAllTabs, so the same type can be reselected
        // after the rebuild.
        TabLayout.Tab selected_tab = notificationTabLayout.getTabAt(notificationTabLayout.getSelectedTabPosition());
        // On the first load there are no tabs, so the selected position is -1 and getTabAt returns
        // null; the intent extra is used instead.
        String selected_type = selected_tab != null ? selected_tab.getText().toString() : getIntent().getStringExtra("notification_type");
        ArrayList<String> types = new ArrayList<>(notificationMap.keySet());
        // indexOf returns -1 for an absent or unknown type, which max turns into 0. Example: with
        // types [Alert, Holiday], the extra "Holiday" selects position 1 and the extra "Exam"
        // selects 0.
        int selected_position = Math.max(types.indexOf(selected_type), 0);
        notificationTabLayout.removeAllTabs();
        for (int i = 0; i < types.size(); i++) {
            notificationTabLayout.addTab(notificationTabLayout.newTab().setText(types.get(i)), i == selected_position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops database deliveries from rebuilding tabs after the screen is
        // gone.
        notificationReference.removeEventListener(notificationValueEventListener);
    }
}
