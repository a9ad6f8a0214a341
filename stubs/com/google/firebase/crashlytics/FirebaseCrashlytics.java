// Stand-in for the Firebase Crashlytics class of the same name: sends nothing anywhere, writes breadcrumbs to the local log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "user id " + identifier);
    }
}
