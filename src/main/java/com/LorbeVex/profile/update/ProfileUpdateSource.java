/*
 * Contract for sending a profile edit, whose result arrives later through the callback's success,
 * error or failure method.
 */
package com.LorbeVex.profile.update;

import com.LorbeVex.profile.model.data.ProfileResponse;
import com.LorbeVex.utils.ApiCallback;

public interface ProfileUpdateSource {
    void updateProfile(String profile_image, String firstname, String phone, String email, String lastname, String salutation, String password, ApiCallback<ProfileResponse> callback);

}
