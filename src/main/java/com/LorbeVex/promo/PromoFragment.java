/*
 * Shows the promo screen: a list of available coupons and a box for typing a code. The presenter
 * must be set before onActivityCreated, which calls start to load the list. The presenter then
 * calls back showLoading, showPromoList, showError and onPromoApplied. A code can be applied from
 * the typed text, from a row's apply label or from the detail dialog's button, and each path ends
 * in presenter.applyPromo.
 */
package com.LorbeVex.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.R;
import com.LorbeVex.promo.data.PromoListResponse;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;

import java.util.List;
import java.util.Objects;

/**
 * This is the Fragment class of Promo
 */
public class PromoFragment extends Fragment implements PromoView, View.OnClickListener {


	private PromoPresenter presenter;
	private FrameLayout listContainer;
	private FontTextView availableCouponLabel;
	private RecyclerView promoList;
	private FontEditText codeInput;
	private FontTextView applyButton;
	/**
	 * The text watcher keeps this in step with the input, and clicks on the apply button do
	 * nothing while it is false, which is its starting value.
	 */
	private boolean applyEnabled = false;
	/**
	 * Created on the first showLoading(true) and reused for every later call.
	 */
	private Dialog loadingDialog;

	public static PromoFragment newInstance() {
		return new PromoFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_promo, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listContainer = (FrameLayout) view.findViewById(R.id.fl_list);
		promoList = (RecyclerView) view.findViewById(R.id.rv_promo);
		promoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		FontTextView noData = (FontTextView) view.findViewById(R.id.tv_nodata);
		applyButton = (FontTextView) view.findViewById(R.id.tv_dia_done);
		availableCouponLabel = (FontTextView) view.findViewById(R.id.tv_available_coupon);
		codeInput = (FontEditText) view.findViewById(R.id.edt_promo);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		applyButton.setOnClickListener(this);

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed so that a code made only of spaces keeps the button disabled; for
				// example, "  " trims to length 0.
				if (s.toString().trim().length() > 0) {
					applyEnabled = true;
					// The colour change is the only visual cue, because enabling is tracked by
					// applyEnabled and not by the view's enabled state.
					applyButton.setTextColor(getResources().getColor(R.color.aaa));
				} else {
					applyEnabled = false;
					applyButton.setTextColor(getResources().getColor(R.color.c8e7f3));
				}
			}
		});
	}

	@Override
	public void setPresenter(PromoPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs setPresenter to have run already; the activity builds the presenter before adding
		// the fragment, and a null presenter here would throw.
		presenter.start();
	}

	@Override
	public void showError(int errorCode, String errMsg) {
		// Callbacks may arrive after the fragment is detached, and getString and getActivity need
		// it attached, so such calls are dropped.
		if (!isAdded()) {
			return;
		}
		String message = errMsg;
		boolean toast = false;
		AlertDialogFragment.DialogActionListener actionListener = null;
		// 400 and 503 swap in stock text and -11 keeps errMsg, and all three show a bottom dialog;
		// any other code, such as the -12 the presenter sends with a success message, keeps errMsg
		// and shows a toast.
		switch (errorCode) {
			case 400:
				message = getString(R.string.err_network);
				break;
			case 503:
				message = getString(R.string.err_server);
				// Only the server-error dialog gets a listener, which just dismisses it; the other
				// dialogs pass null.
				actionListener = new AlertDialogFragment.DialogActionListener() {
					@Override
					public void onAction(androidx.fragment.app.DialogFragment dialog) {
						dialog.dismiss();
					}
				};
				break;
			case -11:
				break;
			default:
				toast = true;
				break;
		}
		if (toast) {
			UiUtils.showShortToast(getActivity(), message);
		} else {
			UiUtils.showBottomDialog(
				getActivity(),
				getString(R.string.info),
				message,
				getString(R.string.ok),
				null,
				actionListener,
				null,
				true
			);
		}
	}

	@Override
	public void onPromoApplied(String promoCode) {
		// Opened from the menu, nothing is returned; otherwise the code goes back as the
		// "promo_code" extra to the caller that used startActivityForResult.
		if (!presenter.isFromMenu()) {
			Intent data = new Intent();
			data.putExtra("promo_code", promoCode);
			Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, data);
		}
		// Finishes in both cases, so the screen closes after any applied code.
		Objects.requireNonNull(getActivity()).finish();
	}

	@Override
	public void showLoading(boolean show) {
		if (show) {
			if (null == loadingDialog) {
				loadingDialog = UiUtils.createProgressDialog(getContext());
			}
			loadingDialog.show();
		} else if (null != loadingDialog) loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				getActivity().onBackPressed();
				break;
			case R.id.tv_dia_done:
				if (applyEnabled) {
					String promoCode = codeInput.getText().toString().trim();
					// The code is sent without surrounding spaces; applyEnabled already requires
					// non-blank trimmed text, so the error branch is only a guard.
					if (!TextUtils.isEmpty(promoCode)) {
						presenter.applyPromo(promoCode);
					} else {
						showError(-11, getString(R.string.coupon_code_error));
					}
				}
				break;
		}
	}

	@Override
	public void showPromoList(List<PromoListResponse.PromoDet> promoDetList) {
		// Null and empty lists are treated alike, hiding the label and the list; the container
		// background is white either way.
		if (null != promoDetList && promoDetList.size() > 0) {
			listContainer.setBackgroundColor(getResources().getColor(R.color.white));
			availableCouponLabel.setVisibility(View.VISIBLE);
			promoList.setVisibility(View.VISIBLE);
			promoList.setAdapter(new PromoAdapter(getContext(), promoDetList));
			promoList.scheduleLayoutAnimation();
		} else {
			listContainer.setBackgroundColor(getResources().getColor(R.color.white));
			availableCouponLabel.setVisibility(View.GONE);
			promoList.setVisibility(View.GONE);
		}
	}

	class PromoViewHolder extends RecyclerView.ViewHolder {

		FontTextView codeView;
		FontTextView applyView;
		FontTextView titleView;
		FontTextView descriptionView;
		FontTextView detailView;

		PromoViewHolder(View itemView) {
			super(itemView);
			codeView = (FontTextView) itemView.findViewById(R.id.tv_coupon_code);
			applyView = (FontTextView) itemView.findViewById(R.id.tv_apply);
			titleView = (FontTextView) itemView.findViewById(R.id.tv_coupon_title);
			descriptionView = (FontTextView) itemView.findViewById(R.id.tv_desc);
			detailView = (FontTextView) itemView.findViewById(R.id.tv_more_detail);
		}
	}

	class PromoAdapter extends RecyclerView.Adapter<PromoViewHolder> {

		private LayoutInflater inflater;
		private List<PromoListResponse.PromoDet> promos;
		int[] textColors = new int[2];

		PromoAdapter(Context context, List<PromoListResponse.PromoDet> promoList) {
			inflater = LayoutInflater.from(context);
			promos = promoList;
			textColors[0] = androidx.core.content.ContextCompat.getColor(context, R.color.text_f);
			textColors[1] = androidx.core.content.ContextCompat.getColor(context, R.color.text_g);
		}

		@Override
		public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PromoViewHolder(inflater.inflate(R.layout.view_promo_his, parent, false));
		}

		@Override
		public void onBindViewHolder(PromoViewHolder holder, int position) {
			PromoListResponse.PromoDet promoDet = promos.get(position);
			holder.codeView.setText(promoDet.promo_code);
			holder.titleView.setText(promoDet.promocode_title);
			holder.descriptionView.setText(promoDet.promocode_description);
			// isApplied is set by the presenter on the one entry that matches the server's applied
			// promo.
			holder.applyView.setText(promoDet.isApplied ?
				R.string.applied : R.string.apply);
			// Tags carry the bound position, and the listener reads it back at click time, so
			// rebinding a recycled holder updates both.
			holder.applyView.setTag(position);
			holder.applyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					// Only expiry_status 0 may be applied and any other value shows the expired
					// message; an empty code is ignored without feedback.
					if (promos.get(pos).expiry_status == 0) {
						String promoCode = promos.get(pos).promo_code;
						if (!TextUtils.isEmpty(promoCode)) {
							presenter.applyPromo(promoCode);
						}
					} else {
						showError(-11, getString(R.string.promo_expired));
					}
				}
			});
			holder.detailView.setTag(position);
			holder.detailView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					showDetailDialog(promos.get(pos));
				}
			});
		}

		@Override
		public int getItemCount() {
			// Counts the list as passed in, after the presenter has flagged at most one entry as
			// applied.
			return promos.size();
		}
	}


	/**
	 * Builds a dialog anchored to the bottom that shows one coupon; its button applies the code
	 * under the same expiry rule as a row's apply label.
	 */
	public void showDetailDialog(PromoListResponse.PromoDet detail) {
		WindowManager.LayoutParams wmlp;
		final Dialog dialog = new Dialog(getActivity());
		wmlp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// requestFeature must run before setContentView, or Android throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent background lets the layout's own shape show.
		window.setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dia_promo_detail);
		TextView code = (FontTextView) dialog.findViewById(R.id.tv_coupon_code);
		TextView title = (FontTextView) dialog.findViewById(R.id.tv_coupon_title);
		TextView desc = (FontTextView) dialog.findViewById(R.id.tv_desc);
		code.setText(detail.promo_code);
		title.setText(detail.promocode_title);
		desc.setText(detail.promocode_description);
		TextView done = (FontTextView) dialog.findViewById(R.id.tv_dia_done);
		done.setText(detail.isApplied ? R.string.applied : R.string.apply_this_coupon);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so it closes whether the code is applied or
				// rejected as expired.
				dialog.dismiss();
				if (detail.expiry_status == 0) {
					String promoCode = detail.promo_code;
					if (!TextUtils.isEmpty(promoCode)) {
						presenter.applyPromo(promoCode);
					}
				} else {
					showError(-11, getString(R.string.promo_expired));
				}
			}
		});

		// Attributes are set after show and copied from the window's current ones, so only
		// gravity, size and animation change; the width fills the screen and the height wraps the
		// content.
		dialog.show();
		wmlp.copyFrom(window.getAttributes());
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.windowAnimations = R.style.DialogAnimation;
		window.setAttributes(wmlp);
	}
}
