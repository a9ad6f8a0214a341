/*
 * Opens the add-card screen with a slide transition and shows AddCardFragment in the shared
 * container layout. The fragment is wired to a new AddCardPresenterImpl backed by an
 * AddCardRepository.
 */
package com.LorbeVex.addCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.addCard.data.AddCardRepository;
import com.LorbeVex.utils.UiUtils;

public class AddCardActivity extends BaseActivity {

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AddCardActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        UiUtils.startActivityWithTransition(intent, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setSlideTransition(getWindow(), this);
        setContentView(R.layout.act_container);
        final AddCardFragment fragment = AddCardFragment.newInstance();
        // The presenter is not stored here. Its constructor calls setPresenter, so the fragment
        // holds the only reference to it.
        new AddCardPresenterImpl(
                new AddCardRepository(this),
                fragment);
        UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
    }
}
