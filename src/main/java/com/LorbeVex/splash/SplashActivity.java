package com.LorbeVex.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.splash.repository.SplashRepositoryImpl;
import com.LorbeVex.utils.UiUtils;

/**
 * The launcher: hosts SplashFragment and connects it to its presenter.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Starts the app over from the splash in a new task, so back does not return to earlier
     * screens.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);

        SplashFragment splashFragment = SplashFragment.newInstance();
        // The presenter's constructor registers itself on the fragment.
        new SplashPresenterImpl(new SplashRepositoryImpl(this), splashFragment);

        UiUtils.replaceFragment(getSupportFragmentManager(), splashFragment, R.id.lay_fr_container);
    }
}
