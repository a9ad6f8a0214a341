/*
 * Callbacks the splash presenter drives: move on, prompt for an update, or report an error.
 */
package com.LorbeVex.splash;

import com.LorbeVex.BaseView;

public interface SplashView extends BaseView<SplashPresenter> {
    void navigateNext();

    void showUpdateDialog(String version, int mandatory);

    void showError(int errorCode, String message);
}
