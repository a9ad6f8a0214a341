/*
 * Connects LoginView to LoginService: it registers itself with the view, turns login and page
 * responses into view calls, and on start fills the view with the saved number and dial code.
 * Transport failures map to error 400 and unsuccessful HTTP responses to 503, which the view shows
 * as dialogs.
 */
package com.LorbeVex.login;

import com.LorbeVex.login.model.data.LoginResponse;
import com.LorbeVex.login.network.LoginService;
import com.LorbeVex.utils.ApiCallback;

import java.io.IOException;

import okhttp3.ResponseBody;

public class LoginPresenterImpl implements LoginPresenter {
    private LoginService remote;
    private LoginView view;

    LoginPresenterImpl(LoginService remote, LoginView view) {
        this.remote = remote;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void login(String code, String mobileNo) {
        remote.login(code, mobileNo, new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // Status 1, 2 and 3 all lead to OTP entry; any other status passes -1 with the
                // server message, which the view shows as a toast.
                if (loginResponse.getStatus() == 3 || loginResponse.getStatus() == 2
                        || loginResponse.getStatus() == 1) {
                    view.navigateToOtp();
                } else {
                    view.showError(-1, loginResponse.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.showError(400, "");
            }

            @Override
            public void onError(LoginResponse loginResponse) {
                view.showError(503, "");
            }
        });
    }

    @Override
    public void openPage(String path, int code) {
        // Loading is shown here, and each callback hides it before any other view call.
        view.showLoading(true);
        remote.fetchPage(path, new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                view.showLoading(false);
                try {
                    // The response body is read once as the page URL; a read error shows the server
                    // error and no page opens.
                    view.openWebPage(responseBody.string(), code);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showError(400, "");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.showLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onError(ResponseBody responseBody) {
                view.showLoading(false);
                view.showError(503, "");
            }
        });
    }

    /**
     * A stored dial code of 0 becomes 965, which matches the fragment's default +965.
     */
    @Override
    public void start() {
        // Fetch country if any
        view.showCountry(remote.getSavedPhone(), remote.getDialCode() == 0 ?
                965 : remote.getDialCode());
    }
}
