/*
 * Hosts the card list: it inflates a container layout, creates the list fragment, wires a
 * presenter and service to it, and places the fragment in the container.
 */
package com.LorbeVex.cardListing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.cardListing.network.CardListingService;
import com.LorbeVex.utils.UiUtils;

public class CardListingActivity extends BaseActivity {

    /**
     * Opens this screen from another activity with an empty extras bundle, using the app's
     * transition helper.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, CardListingActivity.class);
        starter.putExtras(new Bundle());
        UiUtils.startActivityWithTransition(starter, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(this.getWindow(), this);

        setContentView(R.layout.act_container);
        CardListingFragment cardListingFragment = CardListingFragment.newInstance();

        // The presenter registers itself with the fragment in its own constructor, so no reference
        // is kept here. It has to exist before the fragment resumes, because onResume only loads
        // when a presenter is set.
        new CardListingPresenterImpl(new CardListingService(this), cardListingFragment);

        UiUtils.replaceFragment(getSupportFragmentManager(), cardListingFragment, R.id.lay_fr_container);
    }
}
