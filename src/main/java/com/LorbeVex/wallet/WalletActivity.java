/*
 * Opens the wallet screen. launch packs a top-up amount and a return-on-success flag into the
 * Intent, and onCreate unpacks them, wires a presenter to a new fragment and a repository, then
 * puts the fragment in the container.
 */
package com.LorbeVex.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.wallet.repository.WalletRepositoryImpl;

public class WalletActivity extends BaseActivity {
	private static final String EXTRA_STATUS = "extra_status";
	private static final String EXTRA_TEXT = "extra_text";

	public static void launch(Activity context, double amount, boolean success) {
		Intent intent = new Intent(context, WalletActivity.class);
		intent.putExtra(EXTRA_TEXT, amount);
		intent.putExtra(EXTRA_STATUS, success);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.setSlideTransition(getWindow(), this);
		setContentView(R.layout.act_container);

		WalletFragment fragment = WalletFragment.newInstance();
		Intent intent = getIntent();
		// The presenter constructor calls setPresenter on the fragment, so this must run before
		// the fragment is added, because its onResume calls presenter.start. Missing extras give
		// amount 0 and flag false.
		new WalletPresenterImpl(new WalletRepositoryImpl(), fragment, intent.getDoubleExtra(EXTRA_TEXT, 0),
				intent.getBooleanExtra(EXTRA_STATUS, false));
		UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
	}
}
