/*
 * Hosts the card detail screen. start() packs the card id under "passenger_card_id" and launches
 * the activity with a transition. onCreate reads that id back and creates the fragment. It builds
 * CardDetailPresenterImpl, whose constructor registers itself on the fragment, and only then
 * places the fragment in the container.
 */
package com.LorbeVex.cardDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.cardDetail.network.CardDetailService;
import com.LorbeVex.utils.UiUtils;

public class CardDetailActivity extends BaseActivity {
    public static void start(Activity activity, String cardId) {
        Intent intent = new Intent(activity, CardDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("passenger_card_id", cardId);
        intent.putExtras(bundle);
        UiUtils.startActivityWithTransition(intent, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.setSlideTransition(getWindow(), this);

        setContentView(R.layout.act_container);

        Intent intent = getIntent();
        CardDetailFragment fragment = CardDetailFragment.newInstance();
        // The presenter instance is kept reachable only through the fragment's presenter field.
        // Its constructor calls setPresenter.
        new CardDetailPresenterImpl(new CardDetailService(this), fragment, intent.getStringExtra("passenger_card_id"));
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
