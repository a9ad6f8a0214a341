package com.LorbeVex.utils;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails a request before it is sent when the device is offline, so the call ends in onFailure.
 */
public class NoConnectivityInterceptor implements Interceptor {

    private final Context context;

    public NoConnectivityInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!AppUtils.isNetworkAvailable(context)) {
            throw new IOException("No network connection");
        }
        return chain.proceed(chain.request());
    }
}
