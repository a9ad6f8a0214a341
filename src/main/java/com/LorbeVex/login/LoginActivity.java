/*
 * Hosts the login screen: it applies a slide transition, inflates a container layout, wires a
 * LoginFragment to a LoginPresenterImpl backed by LoginServiceImpl, places the fragment in the
 * container and records a screen view for analytics.
 */
package com.LorbeVex.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.login.network.LoginServiceImpl;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.analytics.AnalyticsConstants;

public class LoginActivity extends BaseActivity {

    public static void launch(Activity activity) {
        UiUtils.startActivityWithTransition(
                new Intent(activity, LoginActivity.class), activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Apply slide transition
        UiUtils.setSlideTransition(getWindow(), this);

        setContentView(R.layout.act_container);

        // Create login screen and its presenter
        LoginFragment loginFragment = LoginFragment.newInstance();
        // The presenter is not stored here; its constructor calls setPresenter, so the fragment
        // holds the reference.
        new LoginPresenterImpl(new LoginServiceImpl(this), loginFragment);

        // Set start screen
        UiUtils.replaceFragment(getSupportFragmentManager(), loginFragment, R.id.lay_fr_container);
        AppController.getInstance().getAnalytics().trackScreen(AnalyticsConstants.EventCategory.loginScreen);
    }
}
