/*
 * Static helpers with no shared state: display metrics and device identity, a Retrofit factory,
 * API-level and connectivity checks, and number formatting. The three formatters share one rule.
 * Whole values print with no decimals. Values with one or two fractional digits in their Java
 * string form print with two. Longer ones are rounded to three. US symbols are always used, so the
 * decimal mark is a dot in any locale.
 */
package com.LorbeVex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {

   


    /**
     * Scales by densityDpi over the 160 dpi baseline, with no rounding: 10 dp on a 480 dpi screen
     * gives 10 × 3 = 30 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


   

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        return String.format("%s %s", manufacturer, model);
    }

    /**
     * getRealMetrics reports the whole physical display, system bars included, in the current
     * orientation.
     */
    public static Point getDisplaySize(final Activity activity) {
        final Point point = new Point();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        point.x = displayMetrics.widthPixels;
        point.y = displayMetrics.heightPixels;
        return point;
    }


     /**
      * Builds a new client and Retrofit instance on every call. Only the connect and write
      * timeouts use the given unit; the read timeout keeps OkHttp's default.
      */
     public static Retrofit createRetrofit(String baseUrl,
                                           Context context,
                                           long connectTimeout,
                                           long writeTimeout,

                                           TimeUnit timeUnit) {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        
        // At level NONE the interceptor logs nothing, and this is the only place its level is set.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Application interceptors run in the order they are added, so NoConnectivityInterceptor
        // sees each call before the logging interceptor does.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new NoConnectivityInterceptor(context))
                .addInterceptor(interceptor)
                .connectTimeout(connectTimeout, timeUnit)
                .writeTimeout(writeTimeout, timeUnit);
              OkHttpClient okHttpClient = clientBuilder.build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // This Gson, with NullableAdapterFactory registered, is the one the converter below uses
        // for request and response bodies.
        gsonBuilder.registerTypeAdapterFactory(new NullableAdapterFactory<>());
        Gson gson = gsonBuilder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        // Retrofit parses the URL here: an invalid URL, or one whose path does not end with a
        // slash, throws.
        retrofitBuilder.baseUrl(baseUrl);
        return retrofitBuilder.build();
    }


    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns false when there is no connectivity service, no active network, or a network that is
     * neither connected nor connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Null, empty, "0" and "0.0" count as zero; any other text, such as "0.00", counts as
     * non-zero.
     */
    public static boolean isNonZero(String value) {
        return !TextUtils.isEmpty(value) && !value.equals("0") && !value.equals("0.0");
    }

    public static String formatDouble(double value) {
        String valueStr = String.valueOf(value);
        // Keeps only the digits after the dot in the string form: 2.5 gives "5" and 2.125 gives
        // "125". The length of that text picks the pattern below.
        if (valueStr.contains("."))
            valueStr = valueStr.substring(valueStr.indexOf(".")).substring(1);
        String result;
        NumberFormat formatter;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        // 2.0 prints "2"; 2.5 prints "2.50"; 2.125 prints "2.125"; 1.23456 is rounded to "1.235".
        if (value % 1 == 0) {
            formatter = new DecimalFormat("0", symbols);
            result = formatter.format(value);
        } else if (valueStr.length() <= 2) {
            formatter = new DecimalFormat("0.00", symbols);
            result = formatter.format(value);
        } else {
            formatter = new DecimalFormat("0.000", symbols);
            result = formatter.format(value);
        }

        if (result.equals(".")) result = "0";
        return result;    }

    public static String formatMinutes(double time) {
        // Zero returns early. Any other input is divided by 60: 90 gives 1.5, printed "1.50", and
        // 100 gives 1.666…, printed "1.667".
        if(time == 0) return "0";
        time = time / 60;
        String result;
        String valueStr = String.valueOf(time);
        if (valueStr.contains("."))
            valueStr = valueStr.substring(valueStr.indexOf(".")).substring(1);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        NumberFormat formatter;
        if (time % 1 == 0) {
            formatter = new DecimalFormat("0", symbols);
            result = formatter.format(time);
        } else if (valueStr.length() <= 2) {
            formatter = new DecimalFormat("0.00", symbols);
            result = formatter.format(time);
        } else {
            formatter = new DecimalFormat("0.000", symbols);
            result = formatter.format(time);
        }

        if (result.equals(".")) result = "0";
        return result;
    }




    public static String formatFloat(float value) {
        // A float's string form is shorter than the same value as a double, so 0.1f yields the
        // single digit "1" and prints "0.10".
        String valueStr = String.valueOf(value);
        if (valueStr.contains("."))
            valueStr = valueStr.substring(valueStr.indexOf(".")).substring(1);
        String result;
        NumberFormat formatter;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        if (value % 1 == 0) {
            formatter = new DecimalFormat("0", symbols);
            result = formatter.format(value);
        } else if (valueStr.length() <= 2) {
            formatter = new DecimalFormat("0.00", symbols);
            result = formatter.format(value);
        } else {
            formatter = new DecimalFormat("0.000", symbols);
            result = formatter.format(value);
        }

        if (result.equals(".")) result = "0";
        return result;
    }

    public static boolean isPositive(double lat) {
        return lat > 0;
    }
}
