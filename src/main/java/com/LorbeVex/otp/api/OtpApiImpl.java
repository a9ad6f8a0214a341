/*
 * Sends OTP verification and resend requests through the app's shared API service, tagging each
 * with the stored "lang" preference, and maps every Retrofit reply onto an ApiCallback. A null
 * body or an unsuccessful HTTP status goes to onError with whatever body was parsed, a transport
 * failure goes to onFailure, and everything else goes to onSuccess. On a verified reply, the
 * user's profile fields are written into the preference store before onSuccess runs, so callback
 * code can already read them.
 */
package com.LorbeVex.otp.api;

import com.LorbeVex.AppController;
import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.otp.model.data.OtpVerifyRequest;
import com.LorbeVex.otp.model.data.OtpVerifyResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpApiImpl implements OtpApi {
    @Override
    public void verifyOtp(OtpVerifyRequest request, final ApiCallback<OtpVerifyResponse> callback) {
        final PreferenceStore sharedPrefRepo = AppController.getInstance().getPreferenceStore();
        // Both fields are cleared on the caller's own request object, so if that object is reused
        // afterwards, for example for resendOtp, it still carries null country_code and user_type.
        request.country_code = null;
        request.user_type = null;
        AppController.getInstance().getApiService().verifyRegistrationOtp(sharedPrefRepo.getString("lang"), request)
                .enqueue(new Callback<OtpVerifyResponse>() {
                    @Override
                    public void onResponse(Call<OtpVerifyResponse> call, Response<OtpVerifyResponse> response) {
                        OtpVerifyResponse res = response.body();
                        // When the body is null, onError receives null, so error handlers must
                        // cope with a null response.
                        if (res == null || !response.isSuccessful()) {
                            callback.onError(res);
                        } else {
                            // Store the verified user's details
                            if (res.status == 1 && res.details != null){
                                // Only status 1 with non-null details is stored; any other status
                                // still reaches onSuccess below without touching the preferences.
                                sharedPrefRepo.putValue("Email", res.details.email);
                                sharedPrefRepo.putValue("passenger_id", res.details._id);
                                sharedPrefRepo.putValue("phoneNumber", res.details.phone);
                                sharedPrefRepo.putValue("name", res.details.name);
                                sharedPrefRepo.putValue("lastname", res.details.lastname);
                                sharedPrefRepo.putValue("salutation", res.details.salutation);
                            }
                            callback.onSuccess(res);
                        }
                    }

                    @Override
                    public void onFailure(Call<OtpVerifyResponse> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
    }

    @Override
    public void resendOtp(OtpVerifyRequest request, final ApiCallback<LoginResponse> callback) {
        // The resend call is sent without the code, and the caller's request object is changed in
        // place.
        request.verification_code = null;
        final PreferenceStore sharedPrefRepo = AppController.getInstance().getPreferenceStore();
        AppController.getInstance().getApiService().resendOtp(sharedPrefRepo.getString("lang"), request)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        LoginResponse res = response.body();
                        // This follows the same mapping as verifyOtp, but nothing is written to
                        // the preferences on success.
                        if (res == null || !response.isSuccessful()) {
                            callback.onError(res);
                        } else {
                            callback.onSuccess(res);
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
    }
}
