/*
 * Profile presenter that holds the user details passed in at construction, pushes them to the view
 * on start, and remembers the last cropped image file. A save encodes that file to Base64, sends
 * it with the edited values and the stored last name and salutation, and turns the callback into
 * view calls for progress, success and errors.
 */
package com.LorbeVex.profile;

import android.util.Base64;

import com.LorbeVex.profile.model.data.ProfileResponse;
import com.LorbeVex.profile.update.ProfileUpdateSource;
import com.LorbeVex.profile.update.ProfileUpdater;
import com.LorbeVex.utils.ApiCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProfilePresenterImpl implements ProfilePresenter {
    private ProfileUpdateSource repository;
    private ProfileView view;
    private String profileImage;
    private String name;
    private String phoneNumber;
    private String email;
    private File imageFile;
    private String lastName;
    private String salutation;

    ProfilePresenterImpl(ProfileUpdater repository, ProfileView view, String profileImage, String name, String phoneNumber, String email, String lastName, String salutation) {
        this.repository = repository;
        this.view = view;
        view.setPresenter(this);
        this.profileImage = profileImage;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.lastName = lastName;
        this.salutation = salutation;

    }

    /**
     * Reads the file in 8192-byte chunks; a null or missing file yields "". Base64.DEFAULT wraps
     * output lines, and every 3 input bytes become 4 characters, so a 3000-byte image gives 4000
     * characters plus line breaks.
     */
    private String encodeImageToBase64(File file) {
        if (file == null)
            return "";
        FileInputStream fis;
        byte[] buffer;
        ByteArrayOutputStream output;
        try {
            fis = new FileInputStream(file);
            buffer = new byte[8192];
            output = new ByteArrayOutputStream();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        try {
            int n;
            while ((n = fis.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // after a read error whatever was read so far is still encoded
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void updateProfile(String name, String phone, String email) {
        view.showProgress(true);
        // With no image picked the image argument is an empty string; imageFile is never cleared,
        // so later saves resend the same image.
        repository.updateProfile(encodeImageToBase64(imageFile), name, phone, email, lastName, salutation,"",new ApiCallback<ProfileResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                // Failures and error replies both surface as 503, so the view offers Retry with
                // the network message and the empty text passed here is never shown.
                view.showError(503, "");
            }

            @Override
            public void onError(ProfileResponse result) {
                view.showProgress(false);
                view.showError(503, "");

            }

            @Override
            public void onSuccess(ProfileResponse response) {
                view.showProgress(false);
                // Status 1 leads to showProfile, which locks the form, and the server message is
                // shown via -11 in a dialog; any other status shows the message as a toast.
                switch (response.getStatus()) {
                    case 1: {
                        view.showProfile(response);
                        view.showError(-11, response.getMessage());
                        break;
                    }
                    default: {
                        view.showError(-1, response.getMessage());
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void start() {
        view.showUserDetails(profileImage, name, phoneNumber, email, lastName, salutation);
    }

    @Override
    public void setImageFile(File file) {
        imageFile = file;
    }
}
