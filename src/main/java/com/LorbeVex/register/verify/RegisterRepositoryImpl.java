/*
 * Completes a user's registration by sending the given first name and email, together with the
 * dial code and phone number already held in preferences, to the registration endpoint. The call
 * is enqueued, so the result arrives later on a Retrofit callback. On a reply with status 1, the
 * returned user details overwrite the stored profile values before the caller's onSuccess runs. A
 * null body or an unsuccessful HTTP response goes to onError, and a transport failure goes to
 * onFailure.
 */
package com.LorbeVex.register.verify;

import com.LorbeVex.AppController;
import com.LorbeVex.otp.model.data.OtpVerifyResponse;
import com.LorbeVex.register.model.data.RegisterRequest;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterRepositoryImpl implements RegisterRepository {

    @Override
    public void registerUser(String firstname, String email, final ApiCallback<OtpVerifyResponse> apiCallback) {
        final PreferenceStore pref = AppController.getInstance().getPreferenceStore();
        RegisterRequest registerRequest = new RegisterRequest();
        // Country code and phone come from preferences rather than parameters, so an earlier step
        // must have stored "dial_code" and "phoneNumber".
        registerRequest.country_code = pref.getString("dial_code");
        registerRequest.phone = pref.getString("phoneNumber");
        registerRequest.firstname = firstname;
        registerRequest.email = email;
        // The stored "lang" value is sent as the first argument of the endpoint call, alongside
        // the request body.
        String languageCode = pref.getString("lang");
        AppController.getInstance().getApiService().completeRegistration(languageCode, registerRequest).enqueue(new Callback<OtpVerifyResponse>() {
            @Override
            public void onResponse(Call<OtpVerifyResponse> call, Response<OtpVerifyResponse> response) {
                OtpVerifyResponse body = response.body();
                // Both a non-2xx status and a missing body take the error path, and onError
                // receives the body, which may be null here.
                if (body != null && response.isSuccessful()) {
                    // user details store in sharedpreference
                    if (body.status == 1) {
                        // Only status 1 stores the returned details; any other status still
                        // reaches onSuccess, with preferences left as they were.
                        OtpVerifyResponse.Details details = body.details;
                        pref.putValue("Email", details.email);
                        pref.putValue("passenger_id", details._id);
                        // This overwrites the same "phoneNumber" key that was read to build the
                        // request.
                        pref.putValue("phoneNumber", details.phone);
                        pref.putValue("name"
                                , details.name);
                        pref.putValue("lastname",
                                details.lastname);
                        pref.putValue("salutation",
                                details.salutation);

                    }
                    apiCallback.onSuccess(body);
                } else {
                    // Retrofit gives no parsed body for an unsuccessful response, so callers must
                    // handle a null argument.
                    apiCallback.onError(body);
                }
            }

            @Override
            public void onFailure(Call<OtpVerifyResponse> call, Throwable t) {
                // Network or conversion failures arrive here and never reach onSuccess or onError.
                apiCallback.onFailure(t);
            }
        });
    }


}
