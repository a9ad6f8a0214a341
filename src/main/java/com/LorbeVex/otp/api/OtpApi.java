/*
 * Declares the two asynchronous OTP calls, checking a code and asking for a new one, each
 * answering through an ApiCallback.
 */
package com.LorbeVex.otp.api;

import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.otp.model.data.OtpVerifyRequest;
import com.LorbeVex.otp.model.data.OtpVerifyResponse;
import com.LorbeVex.utils.ApiCallback;

public interface OtpApi {

    void verifyOtp(OtpVerifyRequest request, ApiCallback<OtpVerifyResponse> callback);

    void resendOtp(OtpVerifyRequest request, ApiCallback<LoginResponse> callback);
}
