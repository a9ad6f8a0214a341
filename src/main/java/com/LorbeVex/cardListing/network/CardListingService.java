/*
 * Fetches the stored passenger's card list through the app's shared API service and reports the
 * result to an ApiCallback. A 2xx reply with a body goes to onSuccess, any other reply to onError,
 * and a call that failed outright to onFailure. The passenger id and the language are read from
 * the preference store on every call.
 */
package com.LorbeVex.cardListing.network;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.cardListing.model.data.CardListingRequest;
import com.LorbeVex.cardListing.model.data.CardListingResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardListingService {
    private PreferenceStore session;
    public CardListingService(Context context)
    {
        session = AppController.getInstance().getPreferenceStore();
    }
    public void getCardListing(final ApiCallback<CardListingResponse> callback)
    {
        CardListingRequest request = new CardListingRequest();
        request.passenger_id = session.getString("passenger_id");

        String language = session.getString("lang");
        // enqueue is asynchronous, so getCardListing returns at once and the callback runs later.
        AppController.getInstance().getApiService().getCardList(language, request).enqueue(new Callback<CardListingResponse>() {
            @Override
            public void onResponse(Call<CardListingResponse> call, Response<CardListingResponse> response) {
                CardListingResponse cardListingResponse = response.body();
                if (response.isSuccessful() && cardListingResponse != null) {
                    cardListingResponse.getStatus();
                    callback.onSuccess(cardListingResponse);
                } else {
                    // Retrofit leaves body() null for a non-2xx reply, so onError gets null there;
                    // the presenter does not use the argument.
                    callback.onError(cardListingResponse);
                }
            }

            @Override
            public void onFailure(Call<CardListingResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
