package com.LorbeVex.otp;

import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.otp.api.OtpApi;
import com.LorbeVex.otp.model.data.OtpVerifyRequest;
import com.LorbeVex.otp.model.data.OtpVerifyResponse;
import com.LorbeVex.utils.ApiCallback;

/**
 * An implementation of {@link OtpPresenter}
 */
public class OtpPresenterImpl implements OtpPresenter {
    /** otp view */
    private OtpView view;
    /** api service for otp */
    private OtpApi otpService;
    /** country code dial code */
    private String countryCode;
    /** phone number */
    private String phoneNumber;
    /** callback that places the support call */
    private CallPermissionCallback callPermissionCallback;

    /**
     * Creates the new instance of {@link OtpPresenterImpl}
     *
     * @param otpService service for getting the otp response
     * @param view view for the otp screen
     * @param countryCode country dial code
     * @param phoneNumber user entered phone number
     * @param callPermissionCallback callback that places the support call
     */
    OtpPresenterImpl(
            final OtpApi otpService,
            final OtpView view,
            String countryCode,
            String phoneNumber,
            CallPermissionCallback callPermissionCallback) {
        // The view gets its presenter here, during construction.
        this.otpService = otpService;
        this.view = view;
        this.view.setPresenter(this);
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.callPermissionCallback = callPermissionCallback;
    }

    @Override
    public void verifyCode(String verificationCode) {
        view.showProgress(true);
        OtpVerifyRequest verifyRequest = new OtpVerifyRequest();
        verifyRequest.phone = phoneNumber;
        verifyRequest.verification_code = verificationCode;
        otpService.verifyOtp(verifyRequest, new ApiCallback<OtpVerifyResponse>() {
            @Override
            public void onFailure(Throwable error) {
                view.showProgress(false);
                // A transport failure is shown with status 400 and a call the server rejects with
                // 503, as showError reads them.
                view.showError(400, "");
                view.enableNextButton();
            }

            @Override
            public void onError(OtpVerifyResponse response) {
                view.showProgress(false);
                view.showError(503, "");
                view.enableNextButton();
            }

            @Override
            public void onSuccess(OtpVerifyResponse response) {
                view.showProgress(false);
                // A status of 1 means success; a missing details field marks a new user.
                if (response.status == 1) {
                    view.openNextScreen(response.details == null /*if details is null then it is new user*/, response.message);
                } else {
                    // -11 makes showError show the server's own message in a dialog.
                    view.showError(-11, response.message);
                    view.enableNextButton();
                }
            }
        });
    }

    @Override
    public void resendCode() {
        view.showProgress(true);
        OtpVerifyRequest verifyRequest = new OtpVerifyRequest();
        verifyRequest.phone = phoneNumber;
        verifyRequest.country_code = countryCode;
        // A new code is requested through the resend call with the phone number and country code.
        otpService.resendOtp(verifyRequest, new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                view.showProgress(false);
                // The reply's own status selects how showError presents the message, so any status
                // other than 400, 503 or -11 ends up as a toast.
                view.showError(response.getStatus(), response.getMessage());
            }

            @Override
            public void onFailure(Throwable error) {
                view.showProgress(false);
                view.showError(400, "");
            }

            @Override
            public void onError(LoginResponse error) {
                view.showProgress(false);
                view.showError(503, "");
            }
        });
    }

    @Override
    public void requestCallSupport() {
        if (callPermissionCallback != null) {
            callPermissionCallback.callNumberWithPermission();
        }
    }

    @Override
    public void start() {
        // The country code and number are joined directly with no separator.
        view.showPhoneNumber(countryCode + phoneNumber);
    }
}
