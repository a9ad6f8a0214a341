/*
 * Calls the about presenter makes on its screen: showing info, toggling progress, showing errors
 * and opening a web page.
 */
package com.LorbeVex.about;

import com.LorbeVex.BaseView;

public interface AboutView extends BaseView<AboutPresenter> {

    void showInfo(String title, String facebook_share, String insta_share);

    void showProgress(boolean show);

    void showError(int code, String message);

    void openWebPage(String url, int titleRes);

}
