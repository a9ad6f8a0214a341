/*
 * Sends card-detail and card-deletion requests for the stored passenger through the app's shared
 * API service, then relays the outcome to an ApiCallback. Both methods take the same path: build
 * the request from the stored passenger id and the given card id, read the stored language,
 * enqueue the call, and route the reply. Both values are read from the shared preference store on
 * each call, so they need to be saved before either method runs.
 */
package com.LorbeVex.cardDetail.network;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.cardDetail.model.data.CardDeleteRequest;
import com.LorbeVex.cardDetail.model.data.CardDeleteResponse;
import com.LorbeVex.cardDetail.model.data.CardDetailRequest;
import com.LorbeVex.cardDetail.model.data.CardDetailResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardDetailService {
    private PreferenceStore session;

    public CardDetailService(Context context) {
        // Taken once from the application singleton at construction, and every later read goes
        // through this instance.
        session = AppController.getInstance().getPreferenceStore();
    }

    /**
     * Results reach the callback in one of three ways: onSuccess for a 2xx reply with a body,
     * onError for any other reply, and onFailure when the call itself failed.
     */
    public void deleteCard(final ApiCallback<CardDeleteResponse> callback, String cardId) {
        CardDeleteRequest request = new CardDeleteRequest();
        // Read at call time, so a passenger id saved after this service was built is still used.
        request.passenger_id = session.getString("passenger_id");
        request.passenger_cardid = cardId;
        // The language goes to the API as a separate first argument, not inside the request body.
        String language = session.getString("lang");
        // enqueue runs the call asynchronously, so deleteCard returns before any callback fires.
        AppController.getInstance().getApiService().deleteCard(language, request).enqueue(new Callback<CardDeleteResponse>() {
            @Override
            public void onResponse(Call<CardDeleteResponse> call, Response<CardDeleteResponse> response) {
                CardDeleteResponse cardDeleteResponse = response.body();
                if (response.isSuccessful() && cardDeleteResponse != null) {
                    cardDeleteResponse.getStatus();
                    callback.onSuccess(cardDeleteResponse);
                } else {
                    // Retrofit leaves body() null for a non-2xx reply, so in that case onError
                    // receives null.
                    callback.onError(cardDeleteResponse);
                }
            }

            @Override
            public void onFailure(Call<CardDeleteResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Follows the same request and routing steps as deleteCard, but calls the view endpoint; on
     * success the card entries arrive in CardDetailResponse.detail.
     */
    public void getCardDetail(final ApiCallback<CardDetailResponse> callback, String cardId) {
        CardDetailRequest request = new CardDetailRequest();
        request.passenger_id = session.getString("passenger_id");
        request.passenger_cardid = cardId;
        String language = session.getString("lang");
        AppController.getInstance().getApiService().viewCard(language, request).enqueue(new Callback<CardDetailResponse>() {
            @Override
            public void onResponse(Call<CardDetailResponse> call, Response<CardDetailResponse> response) {
                CardDetailResponse cardDetailResponse = response.body();
                if (response.isSuccessful() && cardDetailResponse != null) {
                    cardDetailResponse.getStatus();
                    callback.onSuccess(cardDetailResponse);
                } else {
                    callback.onError(cardDetailResponse);
                }
            }

            @Override
            public void onFailure(Call<CardDetailResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
