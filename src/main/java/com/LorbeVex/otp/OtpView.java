package com.LorbeVex.otp;

import com.LorbeVex.BaseView;

/**
 * An interface for the Otp screen to handle the presentation logic of the screen
 */
public interface OtpView extends BaseView<OtpPresenter> {

    /**
     * Restores the look of the next button after a failed verification
     */
    void enableNextButton();

    /**
     * Display the user phone number on the otp screen
     *
     * @param phoneNumber phone number to display
     */
    void showPhoneNumber(String phoneNumber);

    /**
     * Used to show progress when network call is in progress
     *
     * @param show flag whether to show or hide
     */
    void showProgress(boolean show);

    /**
     * Used to show any error messages coming from the API response and local.
     *
     * @param errorStatus  error status code
     * @param errorMessage error message
     */
    void showError(int errorStatus, String errorMessage);

    /**
     * Loads the next screen based on user is already existing or not.
     *
     * @param isNewUser user is already existing or new
     * @param message   message from the server
     */
    void openNextScreen(boolean isNewUser, String message);
}
