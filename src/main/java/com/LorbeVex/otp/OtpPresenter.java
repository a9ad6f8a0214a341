package com.LorbeVex.otp;

import com.LorbeVex.BasePresenter;

/**
 * Presenter for otp screen.
 */
public interface OtpPresenter extends BasePresenter {

    /**
     * Request for validating the otp with server
     *
     * @param verificationCode otp typed by user
     */
    void verifyCode(String verificationCode);

    /**
     * Request for new otp code from server
     */
    void resendCode();

    /**
     * Request for calling customer support using permission manager
     */
    void requestCallSupport();
}
