/*
 * Actions the login view asks for: submitting a number and opening a page by path.
 */
package com.LorbeVex.login;

import com.LorbeVex.BasePresenter;

public interface LoginPresenter extends BasePresenter {

    void login(String countryCode, String mobileNo);

    void openPage(String path, int code);

}
