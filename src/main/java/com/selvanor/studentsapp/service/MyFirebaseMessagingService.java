package com.selvanor.studentsapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.activity.SplashActivity;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;

import java.util.Map;

/**
 * Receives the institute's push messages: keeps the newest as the recent notification, raises the
 * arrived flag, tells the open tracking screen through the STR_NOTIFICATION_FILTER broadcast, and
 * posts a notification whose tap opens the splash on the message's notification type.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "notifications";
    PreferencesManager preferencesManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        String notification_type = data.get("notification_type");
        preferencesManager = new PreferencesManager(this);
        preferencesManager.setStringValue(AppConstants.PREF_RECENT_NOTIFICATION, message);
        preferencesManager.setStringValue(AppConstants.PREF_RECENT_NOTIFICATION_TYPE, notification_type);
        // Stored as "dd-MM-yyyy HH:mm", the form the tracking screen splits into day and time.
        preferencesManager.setStringValue(AppConstants.PREF_RECENT_NOTIFICATION_TIME, data.get(AppConstants.PREF_STR_DATETIME));
        preferencesManager.setBooleanValue(AppConstants.PREF_NOTIFICATION_ARRIVED, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppConstants.STR_NOTIFICATION_FILTER));
        showNotification(message, notification_type);
    }

    /**
     * The channel keeps the default sound; a notification is made silent unless the user switched
     * the notification sound on in Settings.
     */
    private void showNotification(String message, String notification_type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.title_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("is_from_notification", true);
        intent.putExtra("notification_type", notification_type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.bus_marker)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (preferencesManager.getBooleanValue(AppConstants.IS_NOTIFICATION_SOUND_ON)) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            builder.setSilent(true);
        }
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
