/*
 * Connects a SplashView to a SplashRepository. Most methods forward straight to the repository,
 * while start turns the core-settings fetch into exactly one view call. The constructor registers
 * itself with the view, so creating the presenter is what wires the fragment to it.
 */
package com.LorbeVex.splash;

import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.splash.repository.SplashRepository;
import com.LorbeVex.utils.ApiCallback;

/**
 * Listens to user actions from the UI {@link SplashView}, retrieves the data and updates the
 * UI as required.
 */
public class SplashPresenterImpl implements SplashPresenter {

    private SplashRepository dataSource;

    private SplashView view;

    SplashPresenterImpl(SplashRepository datasource, SplashView view) {
        dataSource = datasource;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void saveSetting(String key, String value) {
        dataSource.saveSetting(key, value);
    }

    @Override
    public void setLanguage(String lang) {
        dataSource.setLanguage(lang);
    }

    @Override
    public boolean isLoggedIn() {
        return dataSource.isLoggedIn();
    }

    /**
     * A server version code above the installed one opens the update dialog; otherwise
     * navigateNext runs. For example, server 42 against installed 40 shows the dialog, and 40
     * against 40 moves on. A transport failure maps to 400, an empty or unsuccessful reply to 503,
     * and a status other than 1 to -11 with the server's message.
     */
    @Override
    public void start() {
        dataSource.fetchCoreSettings(new ApiCallback<GetCoreResponse>() {
            @Override
            public void onSuccess(final GetCoreResponse response) {
                if (response.getDetail().getVersion_code() > dataSource.getVersionCode()) {
                    view.showUpdateDialog(response.getDetail().getVersion_name(), response.getDetail().getIs_mandatory_update());
                } else {
                    view.navigateNext();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                view.showError(400, "");
            }

            @Override
            public void onError(GetCoreResponse errorResponse) {
                if (errorResponse == null)
                    view.showError(503, "");
                else
                    view.showError(-11, errorResponse.getMessage());
            }
        });

    }

    @Override
    public String getLanguage() {
        return dataSource.getLanguage();
    }
}
