/*
 * Sends a profile edit to the API service. The arguments are copied into a ProfileRequest, the
 * stored passenger id is added, and the call is queued with the stored language. Retrofit's
 * outcome then goes to the caller's callback: a successful reply with a body goes to onSuccess,
 * any other reply goes to onError, and a transport failure goes to onFailure.
 */
package com.LorbeVex.profile.update;

import android.content.Context;

import com.LorbeVex.AppController;
import com.LorbeVex.profile.model.data.ProfileRequest;
import com.LorbeVex.profile.model.data.ProfileResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileUpdater implements ProfileUpdateSource {

    /**
     * This is read from the application singleton when the object is built, so AppController must
     * already be set up.
     */
    private PreferenceStore preferences = AppController.getInstance().getPreferenceStore();

    public  ProfileUpdater(Context context) {
    }

    @Override
    public void updateProfile(String Profile_image,String firstname, String phone, String email, String lastname, String salutation, String password, final ApiCallback<ProfileResponse> callback) {
        ProfileRequest request = new ProfileRequest();
        request.passenger_id = preferences.getString("passenger_id");
        request.profile_image=Profile_image;
        request.firstname = firstname;
        request.lastname=lastname;
        request.phone = phone;
        request.email = email;
        request.password = password;
        request.salutation = salutation;


        // enqueue returns at once, so updateProfile finishes before any callback method runs.
        AppController.getInstance().getApiService().editProfile(request, preferences.getString("lang")).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                ProfileResponse data = response.body();
                if (response.isSuccessful() && data != null) {
                    data.getStatus();
                    callback.onSuccess(data);
                } else {
                    // Reached both for non-2xx replies and for an empty body, so data may be null
                    // here.
                    callback.onError(data);
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });

    }

}
