/*
 * Presenter contract for saving the profile and for recording the cropped image to upload.
 */
package com.LorbeVex.profile;

import com.LorbeVex.BasePresenter;

import java.io.File;

public interface ProfilePresenter extends BasePresenter {
    void updateProfile(String name, String phone, String email);

    void setImageFile(File file);
}
