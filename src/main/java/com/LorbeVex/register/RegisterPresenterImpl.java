/*
 * Sends the registration through RegisterRepository and maps the callback onto RegisterView. Every
 * outcome first hides the progress shown at submission, then either navigates or reports an error
 * code.
 */
package com.LorbeVex.register;

import com.LorbeVex.register.verify.RegisterRepository;
import com.LorbeVex.otp.model.data.OtpVerifyResponse;
import com.LorbeVex.utils.ApiCallback;

import java.net.HttpURLConnection;

public class RegisterPresenterImpl implements RegisterPresenter {
    private RegisterRepository repository;
    private RegisterView view;

    public RegisterPresenterImpl(RegisterRepository repository, RegisterView view) {
        this.repository = repository;
        this.view = view;
        // Registering with the view here is what gives the fragment its presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void submitRegistration(String fName, String email) {
        view.showProgress(true);

        repository.registerUser(fName, email, new ApiCallback<OtpVerifyResponse>() {
            @Override
            public void onSuccess(OtpVerifyResponse res) {
                view.showProgress(false);
                // Only status 1 counts as success; any other status passes the server message with
                // code -1, which the fragment shows as a toast.
                if (res.status == 1) {
                    view.navigateToBook();
                } else {
                    view.showError(-1, res.message);
                }
            }

            @Override
            public void onError(OtpVerifyResponse res) {
                view.showProgress(false);
                // onError is reported as 503 and onFailure as 400; showError replaces their empty
                // messages with fixed text.
                view.showError(HttpURLConnection.HTTP_UNAVAILABLE, "");
            }

            @Override
            public void onFailure(Throwable errorThrowable) {
                view.showProgress(false);
                view.showError(HttpURLConnection.HTTP_BAD_REQUEST, "");
            }
        });
    }
}
