/*
 * Shows the splash layout for two seconds, then picks the next screen from saved flags. A first
 * launch goes to onboarding, a signed-out user to login, and a signed-in user to the notification
 * tabs when opened from a notification, otherwise to the map screen.
 */
package com.selvanor.studentsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.model.InstituteDetail;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "splashactivity";
    PreferencesManager preferencesManager;
    DatabaseReference databaseReference;
    ArrayList<InstituteDetail> instituteDetailArrayList = new ArrayList<>();
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        preferencesManager = new PreferencesManager(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The launched flag is set just before onboarding opens, so onboarding appears
                // only while the stored flag is unset.
                Boolean isAppLaunched = preferencesManager.getBooleanValue(AppConstants.PREF_IS_APP_LAUNCHED);
                Intent intent;
                if(isAppLaunched){
                    Boolean isUserLoggedIn = preferencesManager.getBooleanValue(AppConstants.PREF_IS_LOGGEDIN);
                    // The notification extras are passed on as they are; a missing type is
                    // forwarded as null.
                    Boolean isFromNotification = getIntent().getBooleanExtra("is_from_notification",false);
                    String notification_type = getIntent().getStringExtra("notification_type");
                    if(isUserLoggedIn){
                        if(isFromNotification){
                            intent = new Intent(SplashActivity.this, NotificationTabActivity.class);
                            intent.putExtra("is_from_notification",true);
                            intent.putExtra("notification_type",notification_type);
                        }else {
                            intent = new Intent(SplashActivity.this, MapsActivity.class);
                        }
                    }else {
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                    }
                }else {
                    preferencesManager.setBooleanValue(AppConstants.PREF_IS_APP_LAUNCHED, true);
                    intent = new Intent(SplashActivity.this, OnBoardActivity.class);
                }
                // Starting the target in a cleared task removes the splash from the back stack, so
                // pressing back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, 2000);
    }

    /** Leaving the splash during the delay cancels the routing. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending callback and message on this handler, which here is
        // only the routing runnable.
        handler.removeCallbacksAndMessages(null);
    }

}
