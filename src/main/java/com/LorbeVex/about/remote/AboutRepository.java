/*
 * Fetches a named dynamic page through the app-wide API service. Each request combines the stored
 * lang preference with pageName and is enqueued, so the result arrives asynchronously in a
 * Retrofit callback that passes it on to the caller's ApiCallback.
 */
package com.LorbeVex.about.remote;

import android.content.Context;

import androidx.annotation.NonNull;

import com.LorbeVex.AppController;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutRepository implements AboutSource {

    private PreferenceStore preferences;

    public AboutRepository(Context context) {
        preferences = AppController.getInstance().getPreferenceStore();
    }

    @Override
    public void fetchContent(String pageName, final ApiCallback<ResponseBody> callback) {
        final Callback<ResponseBody> cbAbout = new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // onSuccess runs only when both checks pass, so it never receives a null body.
                // Every other outcome goes to onError, whose body may be null.
                if (response.isSuccessful() && body != null) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(body);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Retrofit calls onFailure when no HTTP response arrived at all, such as a network
                // or conversion error. HTTP error statuses go to onResponse instead.
                callback.onFailure(t);
            }
        };
        // The language is read on every call, so a changed preference applies to the next fetch.
        final String lang = preferences.getString("lang");
        AppController.getInstance().getApiService().getDynamicPage(lang, pageName).enqueue(cbAbout);
    }
}
