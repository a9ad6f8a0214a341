/*
 * Hosts the promo screen. launch either starts it plainly from the menu or starts it for a result.
 * onCreate builds the fragment, links a presenter and the remote data source to it, and then
 * places it in the container.
 */
package com.LorbeVex.promo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.utils.UiUtils;

/**
 * This Activity is used to show promotional promo list
 */
public class PromoActivity extends BaseActivity {

	public static void launch(Activity activity, boolean fromMenu) {
		Intent promo = new Intent(activity, PromoActivity.class);
		promo.putExtra("from_menu", fromMenu);
		if (fromMenu) {
			activity.startActivity(promo);
		} else {
			activity.startActivityForResult(promo, 23458);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_container);
		PromoFragment fragment = PromoFragment.newInstance();
		// The presenter is not kept here; its constructor registers it on the fragment, which
		// holds the only reference.
		new PromoPresenterImpl(fragment, new PromoRemoteDataSource(), getIntent().getBooleanExtra("from_menu", false));
		UiUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.lay_fr_container);
	}
}
