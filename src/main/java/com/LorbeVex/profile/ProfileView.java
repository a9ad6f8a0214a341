/*
 * Calls a profile presenter makes on its screen: progress, coded errors, the saved profile and the
 * initial details.
 */
package com.LorbeVex.profile;

import com.LorbeVex.BaseView;
import com.LorbeVex.profile.model.data.ProfileResponse;

public interface ProfileView extends BaseView<ProfilePresenter> {
    void showProgress(boolean show);

    void showError(int code, String msg);

    void showProfile(ProfileResponse response);

    void showUserDetails(String image, String name, String phone, String email, String lastname, String salutation);
}
