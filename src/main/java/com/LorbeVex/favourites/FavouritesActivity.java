/*
 * Opens the favourites screen by hosting a FavouritesFragment in a container layout and pairing it
 * with a presenter that loads favourites through FavouriteFetcher.
 */
package com.LorbeVex.favourites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.favourites.fetch.FavouriteFetcher;
import com.LorbeVex.utils.UiUtils;

public class FavouritesActivity extends BaseActivity{

    /**
     * Builds an intent carrying an empty bundle and starts this activity with the shared
     * transition helper.
     */
    public static void launch(Activity act) {
        Intent intent = new Intent(act, FavouritesActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        UiUtils.startActivityWithTransition(intent, act);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);

        FavouritesFragment fragment = FavouritesFragment.newInstance();
        // The presenter's constructor calls setPresenter on the fragment, so the fragment holds
        // its presenter before it is attached and resumed.
        new FavouritesPresenterImpl(new FavouriteFetcher(this), fragment);
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
