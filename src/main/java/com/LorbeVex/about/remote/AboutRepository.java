package com.LorbeVex.about.remote;

import android.content.Context;

import androidx.annotation.NonNull;

import com.LorbeVex.AppController;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import h.f0;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the about content. The language is read from preferences on every call, so a language
 * change applies to the next fetch without rebuilding the repository.
 */
public class AboutRepository implements AboutSource {

    private PreferenceStore preferences;

    public AboutRepository(Context context) {
        preferences = AppController.getInstance().getAppComponent();
    }

    @Override
    public void fetchContent(String token, final ApiCallback<f0> callback) {
        final Callback<f0> cbAbout = new Callback<f0>() {
            @Override
            public void onResponse(@NonNull Call<f0> call, @NonNull Response<f0> response) {
                f0 body = response.a();
                // onSuccess runs only when both checks pass, so it never receives a null body.
                // Every other outcome goes to onNext, whose body may be null.
                if (response.d() && body != null) {
                    callback.onSuccess(body);
                } else {
                    callback.onNext(body);
                }
            }

            @Override
            public void onFailure(@NonNull Call<f0> call, @NonNull Throwable t) {
                callback.onError(t);
            }
        };
        final String lang = preferences.getString("lang");
        AppController.getInstance().getApiService().getAboutContent(lang, token).W(cbAbout);
    }
}
