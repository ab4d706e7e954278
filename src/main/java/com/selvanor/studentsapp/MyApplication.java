/*
 * Registers one ConnectivityReceiver for the connectivity broadcast when the process starts, and
 * gives static access to the application object. setConnectivityListener overwrites the receiver's
 * static listener field, so only the most recently set listener is held.
 */
package com.selvanor.studentsapp;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selvanor.studentsapp.receiver.ConnectivityReceiver;

/**
 * Keeps the application instance and hands connectivity changes to the screen that listens.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // mInstance is assigned only here, so getInstance returns null if it is called before this
        // onCreate has run.
        mInstance = this;
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
