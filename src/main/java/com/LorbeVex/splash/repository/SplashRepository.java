/*
 * Data access for the splash: the installed version code, the remote core-settings fetch, and
 * preferences for settings, language and login.
 */
package com.LorbeVex.splash.repository;

import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.ApiCallback;

public interface SplashRepository {

    int getVersionCode();

    void fetchCoreSettings(ApiCallback<GetCoreResponse> callback);

    void saveSetting(String key, String value);

    void setLanguage(String lang);

    boolean isLoggedIn();

    String getLanguage();
}
