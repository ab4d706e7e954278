/*
 * Shows one switch that reflects the stored notification-sound flag and writes every change
 * straight back to preferences, with no separate save step.
 */
package com.selvanor.studentsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Settings screen: the notification-sound switch, kept in preferences under
 * IS_NOTIFICATION_SOUND_ON.
 */
public class SettingsActivity extends AppCompatActivity {
    PreferencesManager preferencesManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferencesManager = new PreferencesManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        SwitchMaterial notificationSoundSwitch = findViewById(R.id.notificationSoundSwitch);
        // The stored value is applied before the change listener is attached, so loading the
        // screen does not write the value back.
        notificationSoundSwitch.setChecked(preferencesManager.getBooleanValue(AppConstants.IS_NOTIFICATION_SOUND_ON));
        notificationSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is stored at once, so leaving the screen by any route keeps the last
                // position.
                preferencesManager.setBooleanValue(AppConstants.IS_NOTIFICATION_SOUND_ON, isChecked);
            }
        });
    }
}
