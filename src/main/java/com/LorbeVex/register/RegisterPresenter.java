/*
 * Presenter contract with a single action: submit a name and email for registration.
 */
package com.LorbeVex.register;

import com.LorbeVex.BasePresenter;

public interface RegisterPresenter extends BasePresenter {
    void submitRegistration(String name, String email);
}
