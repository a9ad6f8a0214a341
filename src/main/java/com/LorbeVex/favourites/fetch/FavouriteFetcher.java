/*
 * Loads the passenger's saved favourite places from the server and reports the outcome through one
 * ApiCallback. The request takes the passenger id from the shared PreferenceStore, is sent with
 * the stored language, and Retrofit handles it asynchronously.
 */
package com.LorbeVex.favourites.fetch;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.favourites.model.data.FavouriteRequest;
import com.LorbeVex.favourites.model.data.FavouriteResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * It will fetch Saved items from server and will notify when success, error or failure.
 */

public class FavouriteFetcher {
    private PreferenceStore prefs;

    public FavouriteFetcher(Context context) {
        // Preferences come from the AppController singleton, and each fetch reads the values
        // stored at that moment.
        this.prefs = AppController.getInstance().getPreferenceStore();
    }

    public void fetchFavourites(final ApiCallback<FavouriteResponse> callback) {
        FavouriteRequest request = new FavouriteRequest();
        request.passenger_id = prefs.getString("passenger_id");

        AppController.getInstance().getApiService().getFavouriteList(prefs.getString("lang"), request).enqueue(new Callback<FavouriteResponse>() {
            @Override
            public void onResponse(Call<FavouriteResponse> call, Response<FavouriteResponse> response) {
                FavouriteResponse res = response.body();
                // A 2xx reply with a parsed body counts as success; any other reply goes to
                // onError with the body, which is null when none was parsed.
                if (response.isSuccessful() && null != res) {
                    callback.onSuccess(res);
                } else {
                    callback.onError(res);
                }
            }

            @Override
            public void onFailure(Call<FavouriteResponse> call, Throwable t) {
                // Failures that produce no HTTP response arrive here and are passed on as the
                // Throwable.
                callback.onFailure(t);
            }
        });
    }
}
