/*
 * Presenter contract for the splash: stored settings, language and login state.
 */
package com.LorbeVex.splash;

import com.LorbeVex.BasePresenter;

public interface SplashPresenter extends BasePresenter {

    void saveSetting(String key, String value);

    void setLanguage(String lang);

    boolean isLoggedIn();

    String getLanguage();
}
