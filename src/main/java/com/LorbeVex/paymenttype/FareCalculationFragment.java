/*
 * Shows the fare breakdown of a finished trip, lets the passenger pick a payment gateway from a
 * two-column grid, and takes an online payment in an embedded WebView. The presenter passes fare
 * data in through onPayDetailReceived, which fills the text views, builds the gateway adapter and
 * keeps the PayDetail that submitFareUpdate later copies into a FareUpdateRequest. A gateway tap
 * submits that request, and onWalletAdded then either opens the returned payment page or resets
 * the screen, after which the WebView client reacts to the result URLs. The fields gatewaySelected
 * and selectedPayModId are shared by the adapter, the WebView client and the back handler, and
 * several reset paths clear both and rebind the grid.
 */
package com.LorbeVex.paymenttype;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.paymenttype.model.data.FareUpdateRequest;
import com.LorbeVex.rating.RatingActivity;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.LorbeVex.wallet.model.data.WalletAddResponse;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;

import java.util.ArrayList;

/**
 * show fare details and let user to select the payment gateway
 */
public class FareCalculationFragment extends Fragment implements
        View.OnClickListener, PaymentTypeView {


    /**
     * Set through setPresenter; onResume checks it for null before calling start.
     */
    private PaymentTypePresenter presenter;
    /**
     * Created on the first showLoading(true) and reused after that.
     */
    private Dialog progressDialog;
    private ImageView backIcon;
    private ImageView backButton;
    private FontTextView doneButton;
    private FontTextView totalFareText;
    private FontTextView walletFareText;
    private FontTextView amountText;
    private FontTextView tripDurationText;
    private FontTextView waitingTimeText;
    private FontTextView waitingCostText;
    private FontTextView pendingAmountText;
    private FontTextView discountText;
    private FontTextView tripFareText;
    private FontTextView tripLabelText;
    private LinearLayout knetLayout;
    private LinearLayout paymentLayout;
    private LinearLayout walletDetailsLayout;
    private RecyclerView paymentRecycler;
    private WebView webView;
    /**
     * Null until onPayDetailReceived stores it, so a fare update can only be built after fare data
     * has arrived.
     */
    private TripStatusResponse.PayDetail payDetail;
    private GatewayAdapter gatewayAdapter;
    /**
     * One flag for the whole fragment, not one per item: while it is true, a tap on any gateway
     * clears the selection instead of selecting that gateway.
     */
    private Boolean gatewaySelected = false;
    /**
     * An empty string means no gateway is chosen; submitFareUpdate copies it into pay_mod_id.
     */
    private String selectedPayModId = "";
    /**
     * Created in onActivityCreated; onPaymentResult writes the receipt JSON and the trip id here.
     */
    PreferenceStore preferenceStore;

    public FareCalculationFragment() {
        // Required empty public constructor
    }

    public static FareCalculationFragment newInstance() {
        return new FareCalculationFragment();
    }

    /**
     * Copies the stored PayDetail into a FareUpdateRequest and passes it to the presenter, which
     * adds the trip id and shows the loader. It runs on a gateway tap and again from the 503 retry
     * dialog, so it sends whatever selectedPayModId holds at that moment. Only trip fare,
     * passenger discount, wallet amount used and pending amount go through AppUtils.formatDouble;
     * every other value is passed on as received.
     */
    public void submitFareUpdate() {
        // A null or empty distance is sent as "0"; for example "" becomes "0", while "12.4" is
        // sent unchanged.
        String distance = "0";
        if (!TextUtils.isEmpty(payDetail.getDistance())) {
            distance = payDetail.getDistance();
        }
        FareUpdateRequest fareUpdateRequest = new FareUpdateRequest();
        fareUpdateRequest.trip_fare = AppUtils.formatDouble(payDetail.
                getTrip_fare());
        fareUpdateRequest.eveningfare = payDetail.getEveningfare();
        fareUpdateRequest.corporate_discount = payDetail.
                getCorporate_discount();
        fareUpdateRequest.eveningfare_applicable = payDetail.
                getEveningfare_applicable();
        fareUpdateRequest.waiting_cost = payDetail.
                getWaiting_cost();
        fareUpdateRequest.pay_mod_id = selectedPayModId;
        fareUpdateRequest.fare = payDetail.
                getTotal_fare();
        fareUpdateRequest.minutes_traveled = payDetail.
                getMinutes_traveled();
        fareUpdateRequest.passenger_discount = AppUtils.formatDouble(payDetail.
                getPassenger_discount());
        fareUpdateRequest.actual_amount = payDetail.
                getSubtotal_fare();
        // Card expiry, card number, CVV, tips, remarks and actual distance are not collected on
        // this screen and are sent as empty strings.
        fareUpdateRequest.expyear = "";
        fareUpdateRequest.distance = distance;
        fareUpdateRequest.tax_amount = payDetail.
                getTax_amount();
        fareUpdateRequest.actual_distance = "";
        fareUpdateRequest.minutes_fare = payDetail.
                getMinutes_fare();
        fareUpdateRequest.nightfare = payDetail.
                getNightfare();
        fareUpdateRequest.tips = "";
        fareUpdateRequest.waiting_time = payDetail.
                getWaiting_time();
        fareUpdateRequest.nightfare_applicable = payDetail.
                getNightfare_applicable();
        fareUpdateRequest.wallet_amount_used = AppUtils.formatDouble(payDetail.
                getWallet_amount_used());
        fareUpdateRequest.passenger_pending_amt = AppUtils.formatDouble(payDetail.
                getPassenger_pending_amt());
        fareUpdateRequest.distance_fare = payDetail.
                getDistance_fare();
        fareUpdateRequest.apply_estimate_fare = payDetail.
                getApply_estimate_fare();
        fareUpdateRequest.fare_calculation_type = payDetail.
                getFare_calculation_type();
        fareUpdateRequest.gift_card_discount = payDetail.
                getGift_card_discount();
        fareUpdateRequest.gift_card_status = payDetail.
                getGift_card_status();
        fareUpdateRequest.remarks = "";
        fareUpdateRequest.expmonth = "";
        fareUpdateRequest.creditcard_no = "";
        fareUpdateRequest.creditcard_cvv = "";
        fareUpdateRequest.surge_price = payDetail.
                getSurge_price();
        presenter.updateFare(fareUpdateRequest);
    }

    /**
     * Called at the end of onViewCreated, after all three views have been looked up.
     */
    public void setClickListeners() {
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void setPresenter(final PaymentTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onWalletAdded(WalletAddResponse walletAddResponse) {

        // A non-empty payment URL means the payment must be finished online: the grid and the done
        // button are hidden, and the WebView opens the payment URL with the token appended
        // directly, with no separator. PaymentWebViewClient then watches each finished page for a
        // result.
        if (!TextUtils.isEmpty(walletAddResponse.detail.getPaymenturl())) {
            knetLayout.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            webView.setWebViewClient(new PaymentWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(walletAddResponse.detail.getPaymenturl() + walletAddResponse.detail.getToken());
        } else {
            /* Reset the views and data when no payment url is returned*/
            knetLayout.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.VISIBLE);
            gatewaySelected = false;
            selectedPayModId = "";
            if (gatewayAdapter != null) {
                gatewayAdapter.notifyDataSetChanged();
            }
            doneButton.setVisibility(View.GONE);
            // Code -12 falls to the default branch of onError, so the server message is shown as a
            // toast.
            onError(-12, walletAddResponse.message);
        }
    }

    @Override
    public void onPaymentResult(String resultJson, String tripId) {
        // Closes any loader still showing, such as the one opened when the payment page reached
        // its success URL.
        showLoading(false);
        // Saves the raw result JSON and the trip id under fixed keys before the activity is
        // finished; this needs onActivityCreated to have run first.
        preferenceStore.putValue("receipt_details", resultJson);
        preferenceStore.putValue("trip_id", tripId);
        // play sound
        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // RingtoneManager.getRingtone can return null, and the catch stops a missing sound from
        // blocking the move to the rating screen.
        try {
            Ringtone notificationSound = RingtoneManager.getRingtone(getActivity(), notificationSoundUri);
            notificationSound.play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Opens the rating screen with the same JSON and trip id, then finishes the host activity.
        RatingActivity.launch(getActivity(), resultJson, tripId, true);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferenceStore = new PreferenceStore(getActivity());
    }

    @Override
    public void showLoading(boolean show) {

        // Showing reuses a single dialog. Hiding only dismisses a dialog that already exists, so
        // hiding before anything was shown does nothing.
        if (show) {
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(getContext());

            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Maps a code to a toast or a bottom dialog. 400 replaces the text with the generic server
     * error, and -11 shows the given text with OK. 503 shows the network error with a Retry button
     * that dismisses the dialog and calls submitFareUpdate again. Any other code, such as -12 or
     * -13, is shown as a toast with the given text.
     */
    @Override
    public void onError(int code, String error) {

        String ok = getString(R.string.ok);
        String title = getString(R.string.info);
        // 1 means toast and 0 means bottom dialog; the cases that need a dialog set it to 0.
        int toBeToasted = 1;
        AlertDialogFragment.DialogActionListener listener = null;
        switch (code) {
            case 400:
                error = getString(R.string.err_server);
                toBeToasted = 0;
                break;
            case -11:
                toBeToasted = 0;
                break;
            case 503:
                toBeToasted = 0;
                ok = getString(R.string.retry);
                error = getString(R.string.err_network);
                /* Retry the fare update from the dialog */
                listener = new AlertDialogFragment.DialogActionListener() {

                    @Override
                    public void onAction(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        submitFareUpdate();
                    }

                };
                break;
            default:
                toBeToasted = 1;
                break;
        }

        if (toBeToasted == 1)
            UiUtils.showShortToast(getActivity(), error);
        else
            UiUtils.showBottomDialog(getActivity(), title, error, ok, null, listener, null, true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_farecalculation, container, false);

    }


    @Override
    public void onPayDetailReceived(final String tripId,
                                    final TripStatusResponse.PayDetail payDetail,
                                    final String currency) {
        /* if there is wallet deduction only allow to view wallet details
         * for showing*/
        if (payDetail.getWallet_amount_used() > 0)
            walletDetailsLayout.setVisibility(View.VISIBLE);
        else
            walletDetailsLayout.setVisibility(View.GONE);

        // Total fare and actual fare arrive as strings and go through Double.parseDouble, so they
        // must be numeric. Trip fare and wallet amount are already numbers and are formatted
        // directly.
        totalFareText.setText(String.format((getString(R.string.currency_before)), AppUtils.formatDouble(Double.parseDouble(payDetail.getTotal_fare()))));

        tripFareText.setText(String.format((getString(R.string.currency_before)), AppUtils.formatDouble(payDetail.getTrip_fare().doubleValue())));
        walletFareText.setText(String.format((getString(R.string.currency_before)), AppUtils.formatDouble(payDetail.getWallet_amount_used().doubleValue())));
        amountText.setText(String.format((getString(R.string.currency_before)), AppUtils.formatDouble(Double.parseDouble(payDetail.getActual_fare()))));

        // Type 1 shows the distance in the km format under the distance label; any other type
        // shows minutes traveled under the duration label.
        if (payDetail.getFare_calculation_type() == 1) {
            tripLabelText.setText(R.string.trip_dis);
            tripDurationText.setText(String.format(getString(R.string.km), payDetail.getDistance()));
        } else {
            tripLabelText.setText(R.string.trip_duration);
            tripDurationText.setText(String.format(getString(R.string.minsss),
                    payDetail.getMinutes_traveled()));
        }

        /* Waiting time label*/
        if (!AppController.getInstance().isArabic()) {
            // The waiting time goes in parentheses after the label, for example label(5); the
            // Arabic branch puts the parentheses before the label instead.
            String wtime = (getString(R.string.waiting_time_cose)) + "(" + payDetail.getWaiting_time() + ")";
            waitingTimeText.setText(wtime);
        } else {
            String wtime = "(" + payDetail.getWaiting_time() + ")" + (getString(R.string.waiting_time_cose));
            waitingTimeText.setText(wtime);
        }

        // Pending amount, and discount below, show "0" when zero or negative; a positive value
        // such as 12.5 goes through AppUtils.formatDouble.
        pendingAmountText.setText(String.format(getString(R.string.currency),
                (payDetail.getPassenger_pending_amt() > 0) ?
                        AppUtils.formatDouble(payDetail.getPassenger_pending_amt().doubleValue()) : "0"));
        // The empty check runs first, so a null waiting cost shows "0", as "0" and empty do.
        if (!TextUtils.isEmpty(payDetail.getWaiting_cost()) && !payDetail.getWaiting_cost().equals("0")) {
            waitingCostText.setText(String.format(getString(R.string.currency),
                    AppUtils.formatDouble(Double.parseDouble(payDetail.getWaiting_cost()))));
        } else {
            waitingCostText.setText(String.format(getString(R.string.currency), "0"));
        }

        discountText.setText(String.format(getString(R.string.currency),
                (payDetail.getPassenger_discount() > 0) ?
                        AppUtils.formatDouble(payDetail.getPassenger_discount().doubleValue()) : "0"));

        /*Setting the payment gateway options*/
        ArrayList<TripStatusResponse.PayDetail.GatewayArray> gatewayArray =
                payDetail.gateway_details;

        // A new adapter is built on each call, so a repeated start from onResume replaces the grid
        // and every tile returns to its normal icon.
        gatewayAdapter = new GatewayAdapter(getActivity(), gatewayArray);
        paymentRecycler.setAdapter(gatewayAdapter);

        // Stored only after all views are filled; submitFareUpdate reads it.
        this.payDetail = payDetail;
    }

    @Override
    public void onClick(final View v) {
        // Only the two back icons are handled here; any other id falls through the switch.
        switch (v.getId()) {

            // Back from the payment page hides the WebView panel, shows the fare panel again and
            // clears the selection. notifyDataSetChanged rebinds every tile, which reloads each
            // normal icon.
            case R.id.iv_back:
                knetLayout.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.VISIBLE);
                gatewaySelected = false;
                selectedPayModId = "";
                if (gatewayAdapter != null) {
                    gatewayAdapter.notifyDataSetChanged();
                }
                doneButton.setVisibility(View.GONE);
                break;
            // Back on the fare screen only shows an info dialog (code -11) and does not leave the
            // screen.
            case R.id.iv_back_icon:
                onError(-11, getString(R.string.back_press_desc));
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fare data is parsed and shown again each time the screen
        // comes back. With no network, the network-error screen opens instead.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (presenter != null)
                presenter.start();
        } else {
            NetWorkErrorActivity.launch(getActivity());
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        backIcon = view.findViewById(R.id.iv_back_icon);
        totalFareText = view.findViewById(R.id.tv_totalFare);
        LinearLayout fareDetailsLayout = view.findViewById(R.id.ll_fare_details);
        walletFareText = view.findViewById(R.id.tv_walletFare);
        amountText = view.findViewById(R.id.tv_Amount);
        tripDurationText = view.findViewById(R.id.tv_tripDuration);
        tripFareText = view.findViewById(R.id.tv_tripFare);
        waitingTimeText = view.findViewById(R.id.tv_waitingTime);
        waitingCostText = view.findViewById(R.id.tv_waitingTimeCost);
        FontTextView payModeText = view.findViewById(R.id.tv_payMode);
        paymentRecycler = view.findViewById(R.id.rv_payment);
        knetLayout = view.findViewById(R.id.ll_knet);
        paymentLayout = view.findViewById(R.id.ll_payment);
        walletDetailsLayout = view.findViewById(R.id.ll_wallet_details);
        doneButton = view.findViewById(R.id.tv_done);
        webView = view.findViewById(R.id.webview);
        backButton = view.findViewById(R.id.iv_back);
        pendingAmountText = view.findViewById(R.id.tv_pendingAmt);
        discountText = view.findViewById(R.id.tv_discountAmt);
        tripLabelText = view.findViewById(R.id.tv_trip_lbl);
        paymentRecycler.setHasFixedSize(true);
        paymentRecycler.stopScroll();
        // Lays the gateway tiles out in two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        paymentRecycler.setLayoutManager(gridLayoutManager);
        setClickListeners();

    }

    /**
     * This adapter list down the gateway option
     * available
     */
    class GatewayAdapter extends RecyclerView.Adapter<GatewayViewHolder> {

        /**
         * The host activity, used only to inflate item views.
         */
        private Context context;
        /**
         * The PayDetail.gateway_details list, used as passed in; getItemCount calls size() on it,
         * so it must not be null.
         */
        private ArrayList<TripStatusResponse.PayDetail.GatewayArray> gatewayList;

        GatewayAdapter(Context mContext, ArrayList<TripStatusResponse.PayDetail.GatewayArray> list) {
            context = mContext;
            gatewayList = list;
        }

        @Override
        public int getItemCount() {
            return gatewayList.size();
        }

        @Override
        public void onBindViewHolder(final FareCalculationFragment.GatewayViewHolder holder, final int position) {
            // Each bind loads the normal icon, so a rebind clears any active icon.
            final TripStatusResponse.PayDetail.GatewayArray gatewayArray =
                    gatewayList.get(position);
            holder.payNameText.setText(gatewayArray.getPay_mod_name());
            com.bumptech.glide.Glide.
                    with(getActivity()).
                    load(gatewayArray.getImage_normal()).
                    into(holder.payIcon);
            // The position is stored in the tag and read back on click to find the tapped gateway.
            holder.payItemLayout.setTag(position);
            holder.payItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    /* Selects the gateway option and submit the fare detail*/
                    int pos = (int) v.getTag();
                    TripStatusResponse.PayDetail.GatewayArray gatewayArray =
                            gatewayList.get(pos);
                    // Gateway id "6" is never selected; a tap on it only shows the swipe-card
                    // message in a dialog (code -11).
                    if (gatewayArray.get_id().equalsIgnoreCase("6")) {
                        onError(-11, getString(R.string.swipe_card));
                    } else {
                        // Toggles on the shared flag. With a selection active, any tap clears it
                        // and resets the tapped tile's icon. With none, the tap selects this
                        // gateway, shows its active icon and submits the fare. For example,
                        // tapping id "2" sends pay_mod_id "2", and tapping again clears the
                        // selection without sending anything.
                        if (gatewaySelected) {
                            gatewaySelected = false;
                            selectedPayModId = "";
                            com.bumptech.glide.Glide
                                    .with(getActivity())
                                    .load(gatewayArray.getImage_normal()).
                                    into(holder.payIcon);
                        } else {
                            selectedPayModId = gatewayArray.get_id();
                            gatewaySelected = true;
                            com.bumptech.glide.Glide.with(getActivity()).load(gatewayArray.getImage_active()).into(holder.payIcon);
                            // An empty id from the server is not submitted; the validation message
                            // is shown as a toast (code -13) instead, and the selection flag stays
                            // set.
                            if (selectedPayModId.equals("")) {
                                onError(-13, getString(R.string.payment_validation));
                            } else {
                                submitFareUpdate();
                            }
                        }
                    }

                }
            });
        }

        @Override
        public FareCalculationFragment.GatewayViewHolder onCreateViewHolder(final ViewGroup container,
                                                                            final int viewType) {

            // Inflated with attachToRoot false; the RecyclerView attaches the item itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.payment_adapter,
                    container, false);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            itemView.setLayoutParams(params);
            FareCalculationFragment.GatewayViewHolder gatewayViewHolder = new FareCalculationFragment.GatewayViewHolder(itemView);
            return gatewayViewHolder;
        }
    }

    /**
     * A payment Gateway View
     */
    class GatewayViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of one gateway tile: its name, its clickable container and its icon.
         */
        FontTextView payNameText;
        LinearLayout payItemLayout;
        ImageView payIcon;

        GatewayViewHolder(View itemView) {
            super(itemView);
            payNameText = itemView.findViewById(R.id.tv_payment);
            payItemLayout = itemView.findViewById(R.id.ll_payment);
            payIcon = itemView.findViewById(R.id.iv_payment);
        }
    }

    /**
     * WebView client for loading the KNet url and
     * method to handle the server response
     */
    private class PaymentWebViewClient extends WebViewClient {

        /**
         * Loads every navigation in this same WebView and returns true, so the payment flow's
         * redirects reach onPageFinished below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.log("Url OnLoad  ", "" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.log("Url Start  ", "" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.log("Url Finish  ", "" + url);
            // Reads the result from the finished page's URL by substring, checking success, then
            // error, then cancel. Success only opens the loader and the screen waits for
            // onPaymentResult. Error shows the failure as a toast (code -12) and restores the fare
            // panel; cancel restores it silently and hides done.
            if (url.contains("tap_success")) {
                showLoading(true);
            } else if (url.contains("tap_error")) {
                onError(-12, getString(R.string.info_payment_failed));
                knetLayout.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.VISIBLE);
                gatewaySelected = false;
                selectedPayModId = "";
                if (gatewayAdapter != null) {
                    gatewayAdapter.notifyDataSetChanged();
                }
            } else if (url.contains("tap_cancel")) {
                knetLayout.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.VISIBLE);
                gatewaySelected = false;
                selectedPayModId = "";
                if (gatewayAdapter != null) {
                    gatewayAdapter.notifyDataSetChanged();
                }
                doneButton.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(final WebView view,
                                       final SslErrorHandler handler, final SslError error) {
            // Any SSL error on the payment page opens a dialog whose only button cancels the load
            // and restores the fare panel with no selection.
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.notification_error_ssl_string);

            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            handler.cancel();
                            knetLayout.setVisibility(View.GONE);
                            paymentLayout.setVisibility(View.VISIBLE);
                            gatewaySelected = false;
                            selectedPayModId = "";
                            if (gatewayAdapter != null) {
                                gatewayAdapter.notifyDataSetChanged();
                            }
                            doneButton.setVisibility(View.GONE);
                        }
                    });
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
}
