/*
 * Robolectric tests of where SplashActivity sends the user: OnBoardActivity on the first launch,
 * then LoginActivity, MapsActivity or NotificationTabActivity, depending on the stored launch and
 * login flags and on notification extras in the launch intent. Each case builds the activity from
 * a launch intent, advances the main looper, and reads the next started activity from the
 * activity's shadow. Preferences written in one step stay in place for the next, so the steps of
 * the second test depend on running in order.
 */
package com.selvanor.studentsapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent routeAfterSplash(Intent launch) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs anything posted to the main looper with a delay of up to 2000 ms; a route scheduled
        // later would leave getNextStartedActivity null, and the callers would then fail on
        // getComponent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(activity).getNextStartedActivity();
    }

    private PreferencesManager preferences() {
        return new PreferencesManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchOpensOnboardingAndStoresTheFlag() {
        Intent next = routeAfterSplash(new Intent());
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(preferences().getBooleanValue(AppConstants.PREF_IS_APP_LAUNCHED));
    }

    @Test
    public void launchedAgainRoutesByLoginAndNotification() {
        PreferencesManager preferences = preferences();
        preferences.setBooleanValue(AppConstants.PREF_IS_APP_LAUNCHED, true);
        Intent fromNotification = new Intent().putExtra("is_from_notification", true)
                .putExtra("notification_type", "holiday");
        // Notification extras don't skip login: with PREF_IS_LOGGEDIN not set, the notification
        // launch still lands on LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                routeAfterSplash(fromNotification).getComponent().getClassName());

        preferences.setBooleanValue(AppConstants.PREF_IS_LOGGEDIN, true);
        assertEquals(MapsActivity.class.getName(), routeAfterSplash(new Intent()).getComponent().getClassName());
        // Once the user is logged in, the same notification intent reaches the tab, and its type
        // and flag extras are passed along.
        Intent next = routeAfterSplash(fromNotification);
        assertEquals(NotificationTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("holiday", next.getStringExtra("notification_type"));
        assertTrue(next.getBooleanExtra("is_from_notification", false));
    }
}
