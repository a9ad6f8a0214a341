/*
 * Calls the app's API service for the promo screen, reading passenger id, phone number and
 * language from stored preferences on each request. fetchPromoList and verifyPromo each queue one
 * Retrofit call and forward its outcome. A successful reply with a body goes to onSuccess, any
 * other reply goes to onError even when the body is null, and a transport failure goes to
 * onFailure.
 */
package com.LorbeVex.promo;

import androidx.annotation.NonNull;

import com.LorbeVex.AppController;
import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.promo.data.PromoListRequest;
import com.LorbeVex.promo.data.PromoListResponse;
import com.LorbeVex.promo.data.VerifyPromoRequest;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is the Remote data source class of Promo
 */
public class PromoRemoteDataSource implements PromoDataSource {

	private final PreferenceStore preferences;

	PromoRemoteDataSource() {
		AppController application = AppController.getInstance();
		// The store is captured once, but each request reads its values from it anew.
		preferences = application.getPreferenceStore();
	}

	@Override
	public void fetchPromoList(@NonNull final ApiCallback<PromoListResponse> callback) {
		PromoListRequest request = new PromoListRequest();
		request.passenger_id = preferences.getString("passenger_id");
		request.phone = preferences.getString("phoneNumber");

		AppController.getInstance().getApiService().getPromoList(preferences.getString("lang"),
			request).enqueue(new Callback<PromoListResponse>() {
			@Override
			public void onResponse(Call<PromoListResponse> call, Response<PromoListResponse> response) {
				PromoListResponse data = response.body();
				// Both checks are needed, because a 2xx reply can still carry a null body and an
				// error reply gives null from body().
				if (null != data && response.isSuccessful()) {
					callback.onSuccess(data);
				} else {
					callback.onError(data);
				}
			}

			@Override
			public void onFailure(Call<PromoListResponse> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	@Override
	public void verifyPromo(String promoCode, boolean isMenuCall, @NonNull final ApiCallback<LoginResponse> callback) {
		VerifyPromoRequest request = new VerifyPromoRequest();
		request.passenger_id = preferences.getString("passenger_id");
		request.phone_number = preferences.getString("phoneNumber");
		request.promo_code = promoCode;
		// The server receives the menu flag as 1 or 0 instead of a boolean.
		request.is_menu_call = (isMenuCall ? 1 : 0);

		AppController.getInstance().getApiService().addPromoCode(preferences.getString("lang"), request).enqueue(new Callback<LoginResponse>() {
			@Override
			public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
				// Same rule as the list fetch: a null body goes to onError with null.
				if (null != response.body() && response.isSuccessful()) {
					callback.onSuccess(response.body());
				} else {
					callback.onError(response.body());
				}
			}

			@Override
			public void onFailure(Call<LoginResponse> call, Throwable t) {
				callback.onFailure(t);
			}
		});
	}
}
