/*
 * Sends analytics through Firebase: logEvent records an event in Analytics and as a Crashlytics
 * log line, trackScreen logs a screen_view event carrying screen_name, and setUserId tags both
 * services.
 */
package com.LorbeVex.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsTracker {

    private final FirebaseAnalytics firebaseAnalytics;
    private final FirebaseCrashlytics crashlytics;

    public AnalyticsTracker(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public void logEvent(String event, String category) {
        // The Crashlytics line travels with a later crash report; Analytics gets the event with no
        // parameters.
        crashlytics.log(event);
        firebaseAnalytics.logEvent(event, null);
    }

    public void trackScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        firebaseAnalytics.logEvent("screen_view", params);
    }

    public void setUserId(String userId) {
        crashlytics.setUserId(userId);
        firebaseAnalytics.setUserId(userId);
    }
}
