/*
 * Hosts the profile screen: start packs the user's details into intent extras, onCreate unpacks
 * them into a ProfilePresenterImpl wired to a fresh ProfileFragment, and activity results are
 * forwarded to that fragment.
 */
package com.LorbeVex.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.profile.update.ProfileUpdater;
import com.LorbeVex.utils.UiUtils;

public class ProfileActivity extends BaseActivity {
    private ProfileFragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image cropper is started from this activity, so its result arrives here first;
        // without this forwarding the fragment would never see the cropped image.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extra keys must match those read in onCreate exactly, including the capitalised "Email" key.
     */
    public static void start(Activity activity, String profileImage, String name, String phoneNumber, String email, String lastname, String salutationId) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("profile_image", profileImage);
        intent.putExtra("name", name);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("Email", email);
        intent.putExtra("lastname", lastname);
        intent.putExtra("salutation", salutationId);
        UiUtils.startActivityWithTransition(intent, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);
        fragment = ProfileFragment.newInstance();
        // the presenter registers itself on the fragment
        new ProfilePresenterImpl(new ProfileUpdater(this), fragment, getIntent().getStringExtra("profile_image"), getIntent().getStringExtra("name"), getIntent().getStringExtra("phoneNumber"), getIntent().getStringExtra("Email"), getIntent().getStringExtra("lastname"),getIntent().getStringExtra("salutation"));
        // The presenter is created before the fragment is attached, so setPresenter has already
        // run when the fragment's onActivityCreated calls presenter.start.
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
