/*
 * Shows the wallet screen and carries out the presenter's calls: balance, reward points, preset
 * amounts, recharge history, messages, a progress dialog and an embedded payment page. Taps go to
 * the presenter, and the presenter answers through the WalletView methods here. onResume starts
 * each load, or opens the network error screen when offline. The payment WebView reports its
 * outcome by URL, and a success reloads the wallet through presenter.start. The presenter must be
 * set before onResume, and the views are bound in onViewCreated before any presenter callback can
 * touch them.
 */
package com.LorbeVex.wallet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.wallet.model.data.WalletResponse;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WalletFragment extends Fragment implements WalletView, View.OnClickListener {
	private FontTextView tvReward;
	private FontTextView tvRate;
	private RecyclerView historyList;
	private RecyclerView amountList;
	private LinearLayout bottomSheetLayout;
	private BottomSheetBehavior bottomSheetBehavior;
	private AppCompatImageView arrowIcon;
	private FontEditText amountInput;
	private FontTextView tvCurrency;
	private LinearLayout knetLayout;
	private WalletPresenter presenter;
	private FontTextView tvLastDate;
	private Dialog progressDialog;
	private WebView webView;


	public static WalletFragment newInstance() {
		return new WalletFragment();
	}

	@Override
	public void setPresenter(WalletPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	@SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
	public void showWallet(WalletResponse response) {
		// Replies can arrive after the fragment is detached, and getString needs an attached
		// context, so such late results are dropped.
		if (!isAdded())
			return;
		tvReward.setText(String.valueOf(response.getRewardPoints()));
		tvRate.setText(String.format(getString(R.string.currency), AppUtils.formatDouble(response.getWalletAmount())));
		if (!response.getLastWalletUpdate().isEmpty()) {
			tvLastDate.setVisibility(View.VISIBLE);
			tvLastDate.setText(String.format(getString(R.string.last_recharged), response.getLastWalletUpdate()));
		} else tvLastDate.setVisibility(View.INVISIBLE);
		amountList.setAdapter(new AmountAdapter(getActivity(), response.getWalletAmountList()));
		amountList.scheduleLayoutAnimation();

		// The history sheet and bottomSheetBehavior exist only when there is at least one history
		// entry. That is why the sheet click in onClick returns early while bottomSheetBehavior is
		// still null.
		if (response.getDetail() != null && response.getDetail().size() > 0) {
			bottomSheetLayout.setVisibility(View.VISIBLE);
			historyList.setAdapter(new HistoryAdapter(getActivity(), response.getDetail()));
			bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
			bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					switch (newState) {
						case BottomSheetBehavior.STATE_COLLAPSED:
							TransitionManager.beginDelayedTransition(bottomSheetLayout, new AutoTransition());
							// The collapsed arrow points the other way in Arabic (0 versus 180
							// degrees) to follow right-to-left layout. Expanded uses 270 in both
							// languages.
							if (!AppController.getInstance().isArabic()) {
								arrowIcon.setRotation(0);
							} else {
								arrowIcon.setRotation(180);
							}
							if (historyList != null)
								historyList.scheduleLayoutAnimation();
							break;
						case BottomSheetBehavior.STATE_EXPANDED:
							TransitionManager.beginDelayedTransition(bottomSheetLayout, new AutoTransition());
							arrowIcon.setRotation(270);
							if (historyList != null)
								historyList.scheduleLayoutAnimation();
							break;
					}
				}

				@Override
				public void onSlide(View bottomSheet, float slideOffset) {
				}
			});
		} else {
			bottomSheetLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showWebPage(String urlPayment) {
		// Reveals the layout holding the WebView. JavaScript is turned on for the payment page,
		// and PaymentWebViewClient watches each finished URL to detect the result.
		knetLayout.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new PaymentWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(urlPayment);
	}

	@Override
	public void showMessage(int messageCode, String msg) {
		if (!isAdded())
			return;
		String btnOk = getString(R.string.ok), title = getString(R.string.info);
		String btnCancel = null;
		boolean shortToast = false;
		AlertDialogFragment.DialogActionListener positiveAction = null, negativeAction = null;
		// Each code picks dialog text and buttons. 503 and 400 both show the server error, and 503
		// has a yes button that only dismisses. 154 asks to confirm a reward conversion, and its
		// positive button runs presenter.confirmRewardConvert. -11 shows msg unchanged in a
		// dialog. For example, showMessage(-11, "x") opens a dialog with "x", while showMessage(7,
		// "x") falls to default and shows "x" as a short toast.
		switch (messageCode) {
			case 503:
				btnOk = getString(R.string.yes_pls);
				msg = getString(R.string.err_server);
				positiveAction = new AlertDialogFragment.DialogActionListener() {
					@Override
					public void onAction(androidx.fragment.app.DialogFragment dialogFragment) {
						dialogFragment.dismiss();
					}
				};
				break;
			case 400:
				msg = getString(R.string.err_server);
				break;
			case 154://Confirm Convert
				btnOk = getString(R.string.ok);
				msg = getString(R.string.info_reward_convert);
				btnCancel = getString(R.string.no_thanks);
				positiveAction = new AlertDialogFragment.DialogActionListener() {
					@Override
					public void onAction(androidx.fragment.app.DialogFragment dialogFragment) {
						dialogFragment.dismiss();
						presenter.confirmRewardConvert();
					}
				};
				negativeAction = new AlertDialogFragment.DialogActionListener() {
					@Override
					public void onAction(androidx.fragment.app.DialogFragment dialogFragment) {
						dialogFragment.dismiss();
					}
				};
				break;
			case -11://Message
				break;
			default:
				shortToast = true;
				break;
		}
		if (shortToast)
			UiUtils.showShortToast(getActivity(), msg);
		else
			UiUtils.showBottomDialog(getActivity(), title, msg, btnOk, btnCancel, positiveAction, negativeAction, true);
	}

	@Override
	public void showProgress(boolean show) {
		if (show) {
			// One dialog is created on first use and reused by later show and hide calls.
			if (progressDialog == null)
				progressDialog = UiUtils.createProgressDialog(getContext());
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_wallet, container, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				//noinspection ConstantConditions
				getActivity().onBackPressed();
				break;
			case R.id.cv_money:
				presenter.requestRewardConvert();
				break;
			case R.id.lay_ln_bottom_sheet:
				if (bottomSheetBehavior == null)
					return;
				if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				break;
			case R.id.iv_info:
				presenter.showRewardInfo();
				break;
			case R.id.cv_ok:
				// Empty text, a value of zero or below, and text that Double.parseDouble rejects
				// all show the same hint. For example, "0.0" gives 0 and fails the check, and
				// "abc" throws and lands in the catch. A valid string such as "5.500" is passed on
				// unparsed, and the presenter normalizes it.
				try {
					String amount = amountInput.getText().toString();
					if (TextUtils.isEmpty(amount)) {
						showMessage(-11, getString(R.string.info_wallet));
						break;
					}
					double enteredAmount = Double.parseDouble(amount);
					if (enteredAmount <= 0) {
						showMessage(-11, getString(R.string.info_wallet));
						break;
					}
					presenter.addMoney(amount);
				} catch (Exception e) {
					showMessage(-11, getString(R.string.info_wallet));
				}
				break;
		}
	}

	@Override
	public void setAmount(double amount) {
		// Writes the amount without a fractional tail. For example, 10.0 becomes "10.0", then
		// stripTrailingZeros gives 1E+1, and toPlainString turns that into "10". 2.50 becomes
		// "2.5".
		amountInput.setText(BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString());
	}

	private class PaymentWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.log("Url Finish  ", "" + url);
			// Outcomes are found by substring match on each finished URL; any other URL is a step
			// within the payment page and is ignored. On success with the return flag set, the
			// screen closes so the activity that asked for the top-up resumes. Otherwise the page
			// is hidden, a message is shown and start() reloads the balance.
			if (url.contains("wallet_success")) {
				if (presenter.shouldReturnOnSuccess()) {
					if (getActivity() != null)
						getActivity().onBackPressed();
					return;
				}
				knetLayout.setVisibility(View.GONE);
				showMessage(-11, getString(R.string.info_payment_sucess));
				presenter.start();
			} else if (url.contains("wallet_error")) {
				knetLayout.setVisibility(View.GONE);
				showMessage(-11, getString(R.string.info_payment_failed));
			} else if (url.contains("wallet_cancel")) {
				knetLayout.setVisibility(View.GONE);
				showMessage(-11, getString(R.string.info_payment_failed));
			}
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("Url Start  ", "" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen resumes, the wallet is fetched again, so data comes back fresh
		// after returning from the network error screen.
		if (AppUtils.isNetworkAvailable(getActivity()))
			presenter.start();
		else NetWorkErrorActivity.launch(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		amountInput = view.findViewById(R.id.edt_amount);
		amountList = view.findViewById(R.id.rv_amount);
		tvRate = view.findViewById(R.id.tv_rate);
		tvLastDate = view.findViewById(R.id.tv_last_date);
		tvReward = view.findViewById(R.id.tv_reward);
		historyList = view.findViewById(R.id.rv_his);
		bottomSheetLayout = view.findViewById(R.id.lay_ln_bottom_sheet);
		arrowIcon = view.findViewById(R.id.iv_arrow);
		webView = view.findViewById(R.id.webview);
		tvCurrency = view.findViewById(R.id.tv_currency);
		knetLayout = view.findViewById(R.id.ll_knet);
		bottomSheetLayout.setOnClickListener(this);
		view.findViewById(R.id.iv_info).setOnClickListener(this);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		view.findViewById(R.id.cv_ok).setOnClickListener(this);
		view.findViewById(R.id.cv_money).setOnClickListener(this);
		amountList.setHasFixedSize(true);
		// With Arabic, the horizontal list is laid out in reverse so the preset amounts read right
		// to left.
		amountList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, AppController.getInstance().isArabic()));
		historyList.setHasFixedSize(true);
		historyList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		amountList.setVisibility(View.GONE);
		tvCurrency.setText("KWD");
	}

	/**
	 * Lists the preset top-up amounts from the wallet response. Tapping one copies that number
	 * into the amount field.
	 */
	class AmountAdapter extends RecyclerView.Adapter<AmountViewHolder> {
		private ArrayList<Integer> amounts;
		private LayoutInflater inflater;

		AmountAdapter(Context context, ArrayList<Integer> lstAmount) {
			inflater = LayoutInflater.from(context);
			amounts = lstAmount;
		}

		@Override
		public int getItemCount() {
			return amounts.size();
		}

		@Override
		public void onBindViewHolder(AmountViewHolder holder, int position) {
			String value = amounts.get(position) + " KWD";
			holder.tvAmount.setText(value);
			// The tag holds the plain Integer, so the click listener can write the bare number
			// without the " KWD" suffix. For example, 20 is shown as "20 KWD", and a tap puts "20"
			// in the field with the cursor at 2, the end.
			holder.tvAmount.setTag(amounts.get(position));
			holder.tvAmount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strValue = String.valueOf(v.getTag());
					amountInput.setText(strValue);
					amountInput.setSelection(strValue.length());
				}
			});
		}

		@Override
		public AmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AmountViewHolder(inflater.inflate(R.layout.view_amount, parent, false));
		}
	}

	class AmountViewHolder extends RecyclerView.ViewHolder {
		FontTextView tvAmount;

		AmountViewHolder(View itemView) {
			super(itemView);
			tvAmount = itemView.findViewById(R.id.tv_amount);
		}
	}


	/**
	 * Binds each recharge history entry. The status colour comes from the paid flag:
	 * statusColor[0] when paid is 1, statusColor[1] for any other value.
	 */
	class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
		private ArrayList<WalletResponse.WalletHistory> histories;
		private LayoutInflater inflater;
		int[] statusColor = new int[2];

		HistoryAdapter(Context context, ArrayList<WalletResponse.WalletHistory> lstHis) {
			inflater = LayoutInflater.from(context);
			histories = lstHis;
			statusColor[0] = androidx.core.content.ContextCompat.getColor(context, R.color.text_f);
			statusColor[1] = androidx.core.content.ContextCompat.getColor(context, R.color.text_g);
		}

		@Override
		public int getItemCount() {
			return histories.size();
		}

		@SuppressLint("StringFormatInvalid")
		@Override
		public void onBindViewHolder(HistoryViewHolder holder, int position) {
			WalletResponse.WalletHistory history = histories.get(position);
			holder.tvAmount.setText(String.format(getString(R.string.currency), AppUtils.formatDouble(history.getChange_amount().doubleValue())));
			holder.tvDateTime.setText(history.getCreated_date());
			holder.tvName.setText(history.getRecharge_type());
			holder.tvStatus.setText(history.getPaid_status());
			holder.tvStatus.setTextColor(history.getPaid() == 1 ? statusColor[0] : statusColor[1]);
		}

		@Override
		public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new HistoryViewHolder(inflater.inflate(R.layout.view_wallet_his, parent, false));
		}
	}

	class HistoryViewHolder extends RecyclerView.ViewHolder {
		FontTextView tvDateTime, tvAmount, tvName, tvStatus;

		HistoryViewHolder(View view) {
			super(view);
			tvDateTime = view.findViewById(R.id.tv_datTime);
			tvName = view.findViewById(R.id.tv_name);
			tvAmount = view.findViewById(R.id.tv_amount);
			tvStatus = view.findViewById(R.id.tv_status);
		}
	}
}
