/*
 * Hosts the about screen. launch packs the about text and two share URLs into the intent. onCreate
 * reads them back, gives them to a new presenter along with a repository and the fragment, then
 * shows the fragment in the container.
 */
package com.LorbeVex.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.about.remote.AboutRepository;
import com.LorbeVex.utils.UiUtils;

public class AboutActivity extends BaseActivity {

    public static void launch(Activity activity,String about,String facebook_share,String insta_share){
        Intent intent = new Intent(activity, AboutActivity.class);
        // These extra keys must match the ones read back in onCreate.
        intent.putExtra("About", about);
        intent.putExtra("facebook_share", facebook_share);
        intent.putExtra("insta_share", insta_share);
        UiUtils.startActivityWithTransition(intent, activity);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);

        AboutFragment aboutView = AboutFragment.newInstance();
         // The presenter is not stored here; its constructor registers it with the fragment
         // through setPresenter.
         new AboutPresenterImpl(new AboutRepository(AboutActivity.this),aboutView,getIntent().getStringExtra("About"),getIntent().getStringExtra("facebook_share"),getIntent().getStringExtra("insta_share"));

        UiUtils.replaceFragment(getSupportFragmentManager(),aboutView, R.id.lay_fr_container);
    }
}
