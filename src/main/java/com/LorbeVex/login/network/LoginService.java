package com.LorbeVex.login.network;

import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.utils.ApiCallback;

import okhttp3.ResponseBody;

/**
 * Terms and privacy pages, saved phone and dial code, and login for the login screen.
 */
public interface LoginService
{
    void fetchPage(String pageName, ApiCallback<ResponseBody> callback);

    String getSavedPhone();

    int getDialCode();

    void login(String countryCode, String phone, ApiCallback<LoginResponse> callback);
}
