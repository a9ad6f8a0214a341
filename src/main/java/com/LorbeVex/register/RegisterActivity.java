/*
 * Opens the registration screen. start launches it with a transition, and onCreate builds a
 * RegisterFragment, wires it to a RegisterPresenterImpl backed by RegisterRepositoryImpl, logs a
 * screen view and attaches the fragment.
 */
package com.LorbeVex.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.register.verify.RegisterRepositoryImpl;
import com.LorbeVex.utils.analytics.AnalyticsConstants;
import com.LorbeVex.utils.UiUtils;

public class RegisterActivity extends BaseActivity {
    public static void start(Activity activity) {
        Intent signUpIntent = new Intent(activity, RegisterActivity.class);
        UiUtils.startActivityWithTransition(signUpIntent, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide transition is applied to the window before setContentView runs.
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);

        RegisterFragment fragment = RegisterFragment.newInstance();
        // The presenter constructor calls setPresenter on the fragment, so this must come before
        // the fragment is attached.
        new RegisterPresenterImpl(
                new RegisterRepositoryImpl(), fragment);

        AppController.getInstance().getAnalytics().trackScreen(
                AnalyticsConstants.EventCategory.registerScreen);
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
