/*
 * Adds openPage to the base presenter, to load a page by slug and title id.
 */
package com.LorbeVex.about;

import com.LorbeVex.BasePresenter;

public interface AboutPresenter extends BasePresenter {

    void openPage(String url,int titleRes);

}
