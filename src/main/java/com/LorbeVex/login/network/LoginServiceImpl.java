/*
 * Implements the login-screen service using the app-wide API client and preference store held by
 * AppController. Page fetches and logins each queue an asynchronous Retrofit call. Each call's
 * result goes to one of three ApiCallback paths: onSuccess with a body, onError with a possibly
 * null body for non-2xx or empty replies, or onFailure for transport errors. A successful login
 * writes the phone and dial code into preferences, where getSavedPhone and getDialCode later read
 * them.
 */
package com.LorbeVex.login.network;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.login.model.data.LoginRequest;
import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.preferences.PreferenceStore;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginServiceImpl implements LoginService {

    private PreferenceStore prefs;
    private Context context;

    public LoginServiceImpl(Context context) {
        this.context = context;
        // Preferences come from the shared AppController singleton, so values written here are
        // seen by other code that uses the same store.
        this.prefs = AppController.getInstance().getPreferenceStore();
    }

    @Override
    public void fetchPage(final String pageName, final ApiCallback<ResponseBody> callback) {
        // Sends the stored "lang" preference with every fetch; a non-2xx status or empty body goes
        // to onError with whatever body was parsed, possibly null.
        AppController.getInstance().getApiService().getDynamicPage(prefs.getString("lang"), pageName)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        if (response.isSuccessful() && body != null) {
                            callback.onSuccess(body);
                        } else {
                            callback.onError(body);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure(t);
                    }
                });
    }

    @Override
    public String getSavedPhone() {
        return prefs.getString("phoneNumber");
    }

    @Override
    public int getDialCode() {
        // Strips any plus sign before parsing, so a stored "+44" gives 44. An empty or non-numeric
        // value makes parseInt throw, and the empty catch sends control to the return 0 below.
        String dialcode = prefs.getString("dial_code").replace("+", "");
        try {
            return Integer.parseInt(dialcode);
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public void login(final String countryCode, final String phone, final ApiCallback<LoginResponse> callback) {
        LoginRequest request = new LoginRequest();
        request.country_code = countryCode;
        request.phone = phone;
        // The token is whatever was last stored under "devicetoken", and the device id is read
        // from the Android id on each login.
        request.devicetoken = prefs.getString("devicetoken");
        request.deviceid = AppUtils.getAndroidId(context);
        request.device_type = 1;
        AppController.getInstance().getApiService().startRegistration(prefs.getString("lang"), request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse body = response.body();
                //save basic information
                if (response.isSuccessful() && body != null) {
                    // Only statuses 1, 2 and 3 save the phone and dial code. Any other status
                    // still reaches onSuccess but leaves the previously saved values in place.
                    if (body.getStatus() == 3 || body.getStatus() == 2 || body.getStatus() == 1) {
                        prefs.putValue("phoneNumber", phone);
                        // The dial code is stored exactly as passed, so a leading plus is kept
                        // here and removed only when getDialCode reads it.
                        prefs.putValue("dial_code", countryCode);
                    }
                    callback.onSuccess(body);
                } else {
                    callback.onError(body);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
