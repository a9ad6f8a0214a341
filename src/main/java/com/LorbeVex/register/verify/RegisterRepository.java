/*
 * Declares one asynchronous registration call that reports its outcome through the given callback.
 */
package com.LorbeVex.register.verify;

import com.LorbeVex.otp.model.data.OtpVerifyResponse;
import com.LorbeVex.utils.ApiCallback;

public interface RegisterRepository {
    void registerUser(String firstname, String email, ApiCallback<OtpVerifyResponse> apiCallback);

}
