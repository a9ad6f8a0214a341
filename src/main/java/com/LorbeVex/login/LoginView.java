/*
 * Calls the login presenter makes on its screen: loading state, errors by code, OTP navigation,
 * opening a web page, and prefilling the country and number.
 */
package com.LorbeVex.login;

import com.LorbeVex.BaseView;

public interface LoginView extends BaseView<LoginPresenter> {

    /* Interface to view events*/

    void showLoading(boolean show);

    void showError(int errorCode, String message);

    void navigateToOtp();

    void openWebPage(String url, int code);

    void showCountry(String mobileNo, int dialCode);
}
