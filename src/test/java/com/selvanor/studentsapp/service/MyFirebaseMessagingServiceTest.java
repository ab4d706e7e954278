/*
 * Follows one push message end to end in Robolectric. The message is sent to the messaging service
 * the manifest declares, then checked in an open MapsActivity's notification views, in the posted
 * notification, in the splash routing its tap would start, and in a freshly created MapsActivity.
 * A second message, sent with notification sound switched on, checks the alert behaviour and the
 * notification channel. A logged-in student is set up first, since the splash routes to the
 * notification tab only when the user is logged in.
 */
package com.selvanor.studentsapp.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.TestData;
import com.selvanor.studentsapp.activity.MapsActivity;
import com.selvanor.studentsapp.activity.NotificationTabActivity;
import com.selvanor.studentsapp.activity.SplashActivity;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.AppUtility;
import com.selvanor.studentsapp.util.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    final Application application = RuntimeEnvironment.getApplication();

    /** Delivers a push to the service the manifest declares for messaging events; gives the posted notification. */
    @SuppressWarnings("unchecked")
    Notification deliver(String message, String type, String dateTime) throws Exception {
        // The service is looked up by the messaging action inside this package, so the test uses
        // whatever class the manifest registers; get(0) throws if nothing matches.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName());
        ResolveInfo service = application.getPackageManager().queryIntentServices(event, 0).get(0);
        event.putExtra("message", message).putExtra("notification_type", type).putExtra("dateTime", dateTime);
        // The cast is unchecked because the class name comes from the manifest at run time;
        // startCommand hands the event intent to the service's onStartCommand.
        Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), event)
                .create().startCommand(0, 1);
        TestData.idle();
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    static String text(MapsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void deliveredMessageFeedsTheTrackingScreenAndItsNotificationOpensTheTab() throws Exception {
        PreferencesManager preferences = TestData.logIn(TestData.userRecord("studentId", "S1"), "Student", "college");
        ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class).setup();
        // Before the sound preference is set, this notification must be silent:
        // GROUP_ALERT_SUMMARY lets only a group summary alert, so a lone notification makes no
        // sound.
        Notification silent = deliver("No bus on Friday", "holiday", AppUtility.getCurrentDate() + " 10:30");
        assertEquals("1+", text(maps.get(), R.id.notificationCountTv));
        assertEquals("No bus on Friday", text(maps.get(), R.id.notificationTv));
        // Today's date from AppUtility plus 10:30 is shown as "Today at 10:30".
        assertEquals("Today at 10:30", text(maps.get(), R.id.notificationTimeTv));
        assertEquals("No bus on Friday", shadowOf(silent).getContentText());
        assertEquals(Notification.GROUP_ALERT_SUMMARY, silent.getGroupAlertBehavior());

        // The saved intent is what a tap would fire; it opens SplashActivity, whose routing then
        // picks the tab.
        Intent tap = shadowOf(silent.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NotificationTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("holiday", next.getStringExtra("notification_type"));

        // Destroying and rebuilding MapsActivity shows that the "1+" count is restored from stored
        // state, not held in the old activity's views.
        maps.pause().stop().destroy();
        MapsActivity afresh = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals("1+", text(afresh, R.id.notificationCountTv));

        preferences.setBooleanValue(AppConstants.IS_NOTIFICATION_SOUND_ON, true);
        Notification loud = deliver("Exams start Monday", "exam", "01-02-2024 09:00");
        // On API 26+ the channel's sound plays unless the notification is silenced.
        assertEquals(Notification.GROUP_ALERT_ALL, loud.getGroupAlertBehavior());
        NotificationChannel channel = application.getSystemService(NotificationManager.class)
                .getNotificationChannel(loud.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());
    }
}
