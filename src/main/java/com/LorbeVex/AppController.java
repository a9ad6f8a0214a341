/*
 * Process-wide application object that holds shared services and the app language. onCreate stores
 * the singleton and builds the preference store and the analytics tracker, so getInstance and
 * those getters return null until it has run. The two API clients are created lazily, against
 * serverUrl, on the first request. Activities pass their base context through wrapContext, which
 * applies the language set by setLanguage.
 */
package com.LorbeVex;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.LorbeVex.api.PassengerApi;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.analytics.AnalyticsTracker;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppController extends Application{

    private static AppController instance;

    /** The backend's and the socket's address; the "backend" setting points it at another machine. */
    public static String serverUrl() {
        // The system property is read on every call, but both cached API clients keep the address
        // they were built with.
        return System.getProperty("backend", "http://203.0.113.10:4000/");
    }

     private PassengerApi apiService, timeoutApiService;
    private PreferenceStore preferenceStore;
    private AnalyticsTracker analytics;
    private String language = "";

    public static AppController getInstance(){
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any reported network is CONNECTED. Returns false when the
            // service is missing or no network is connected.
            for (NetworkInfo ni : cm.getAllNetworkInfo()) {
                if (ni.getState() == NetworkInfo.State.CONNECTED)
                    return true;
            }
        }
        return false;
    }

    @TargetApi(24)
    private Context createLocaleContext(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        return context.createConfigurationContext(config);

    }

    private Context createLegacyLocaleContext(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        return context.createConfigurationContext(config);
    }

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    public PassengerApi getApiService(){
        if (apiService == null){
            // Built on first use with zero connect and read timeouts, then reused.
            apiService =  AppUtils.createRetrofit(serverUrl(),this,0, 0, TimeUnit.MINUTES).create(PassengerApi.class);
        }
        return apiService;
    }

    public PassengerApi getApiServiceWithTimeout(long connectTimeOut,long ReadTimeOut,TimeUnit unit){
        if (timeoutApiService == null){
            // Built once with the first caller's timeouts; later calls get the same instance
            // whatever timeouts they pass.
            timeoutApiService =  AppUtils.createRetrofit(serverUrl(),this,connectTimeOut,  ReadTimeOut, unit).create(PassengerApi.class);
        }
        return timeoutApiService;
    }

    public synchronized PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    public boolean isArabic(){
        // The comparison ignores case, so "AR" also counts.
        return language.equalsIgnoreCase("ar");
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public Context wrapContext(Context context) {
        Locale locale = new Locale(language);
        // This also changes the JVM default locale, which affects locale-sensitive formatting
        // across the whole process, not only the returned context.
        Locale.setDefault(locale);
        // API 24 and above use setLocale; older versions assign the configuration's locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, locale);
        } else {
            return createLegacyLocaleContext(context, locale);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferenceStore = new PreferenceStore(this);
        analytics = new AnalyticsTracker(this);
        AppEventsLogger.activateApp(this);
    }
}
