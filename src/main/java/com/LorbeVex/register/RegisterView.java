/*
 * View contract for registration: a progress toggle, error display and moving on to booking.
 */
package com.LorbeVex.register;

import com.LorbeVex.BaseView;

public interface RegisterView extends BaseView<RegisterPresenter> {

    void showProgress(boolean show);

    void showError(int errCode, String errMsg);

    void navigateToBook();
}
