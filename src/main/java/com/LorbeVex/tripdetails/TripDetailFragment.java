/*
 * Shows one trip's details and lets the user email its invoice. onViewCreated finds the views, and
 * onActivityCreated reads the stored currency and asks the presenter to load the trip. The
 * presenter shows a progress dialog, fetches through the repository, then calls back
 * showTripDetail or showError. Since onActivityCreated calls the presenter at once, the presenter
 * must already be set through setPresenter. Every amount shown is prefixed with the currency
 * string read at that point. showError maps a code to a bottom dialog, a toast, or a Retry action
 * that reloads the trip.
 */
package com.LorbeVex.tripdetails;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.R;
import com.LorbeVex.tripdetails.model.data.TripDetailResponse;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.ImageCacheKey;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontEditText;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Acts as the view for TripDetailPresenter and as the click listener for the back and mail-invoice
 * controls.
 */
public class TripDetailFragment extends Fragment implements TripDetailView, View.OnClickListener {
    private ImageView backButton;
    private ImageView tripImage, driverImage, ratingImage;
    /**
     * Text fields filled by showTripDetail; most amount fields hold currency plus formatted
     * number.
     */
    private FontTextView dateTimeText, taxiNumberText, driverNameText, amountText,
            durationText, pickupTimeText, dropTimeText,
            pickupText, dropText, rideFareText, waitingTimeText, waitingChargeText,
            totalBillText, cashText, knetText, cardText, walletText, taxiModelText,
            eveningFareLabelText, eveningFareText, mailInvoiceText, surgeText, promoText;
    /**
     * Rows whose visibility showTripDetail switches according to the trip's pay mode, fare type
     * and optional charges.
     */
    private LinearLayout cashLayout, knetLayout, walletLayout, cardLayout, eveningFareLayout, rideFareLayout, surgeLayout, promoLayout;

    private TripDetailPresenter presenter;
    /**
     * Created on the first showProgress(true) and reused for every later request.
     */
    private Dialog progressDialog;
    /**
     * Read once in onActivityCreated; until then it is null, and formatAmount would prefix the
     * text "null".
     */
    private String currency;

    public static TripDetailFragment newInstance() {
        return new TripDetailFragment();
    }

    @Override
    public void setPresenter(TripDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTripDetail(TripDetailResponse tripDetail) {
        // Any exception, such as parseDouble on a non-numeric string, ends the update at that
        // point; views set before it keep their new values and later ones keep what they had.
        try {
            String amt = "";
            dateTimeText.setText(tripDetail.detail.getPickup_time());
            taxiModelText.setText(tripDetail.detail.getTaxi_manufacturer());
            taxiNumberText.setText(tripDetail.detail.getTaxi_number());
            //Trip Map
            RequestBuilder<Drawable> map = Glide.with(getActivity())
                    .load(tripDetail.detail.getStatic_map());
            // The same drawable serves as placeholder and error, so a missing or failed map looks
            // like one still loading.
            map.apply(new RequestOptions()
                    .placeholder(com.LorbeVex.R.drawable.ic_no_map)
                    .error(com.LorbeVex.R.drawable.ic_no_map));
            map.into(tripImage);

            //Driver Image
            RequestBuilder<Drawable> driverMap = Glide.with(getActivity())
                    .load(tripDetail.detail.getDriver_image());
            driverMap.transition(DrawableTransitionOptions.withCrossFade());
            // Glide includes the signature in its cache key, so a cached driver photo is reused
            // only while this signature matches.
            driverMap.apply(new RequestOptions()
                    .signature(new ImageCacheKey(getActivity())));
            driverMap.into(driverImage);
            driverNameText.setText(tripDetail.detail.getDriver_name());

            // TextUtils.isEmpty also covers null, so a missing amount is shown as 0 instead of
            // making parseDouble throw.
            amt = TextUtils.isEmpty(tripDetail.detail.getAmt()) ? "0" : tripDetail.detail.getAmt();

            // formatDouble writes the amount with no, two or three decimals; formatAmount then
            // prefixes the stored currency, e.g. "KWD 3.5".
            amountText.setText(formatAmount(AppUtils.formatDouble(Double.parseDouble(amt))));
            // Airport, hourly and zone-fare trips hide the ride-fare row whatever the fare type;
            // e.g. airportType 2 with fareCalculationType 1 still hides it. Otherwise type 1 shows
            // the numeric distance fare, and any other type shows the minutes fare string, with
            // empty treated as 0.
            if (tripDetail.detail.getAirportType() > 0 || tripDetail.detail.getHourlyBooking() == 1 || tripDetail.detail.getZoneFareApplicable() == 1) {
                rideFareLayout.setVisibility(View.GONE);
            } else if (tripDetail.detail.getFareCalculationType() == 1) {
                rideFareText.setText(formatAmount(AppUtils.formatDouble(tripDetail.detail.getDistanceFare())));
            } else {
                rideFareText.setText(formatAmount(AppUtils.formatDouble(Double.parseDouble(!TextUtils
                        .isEmpty(tripDetail.detail.getMinutes_fare()) ?
                        tripDetail.detail.getMinutes_fare() : "0"))));
            }
            // The same type flag picks whether the second line shows distance or trip minutes.
            if (tripDetail.detail.getFareCalculationType() == 1) {
                durationText.setText(String.format(getString(com.LorbeVex.R.string.distance),
                        tripDetail.detail.getDistance()));
            } else {
                durationText.setText(String.format(getString(com.LorbeVex.R.string.duration),
                        tripDetail.detail.getTrip_duration_mins()));
            }


            // When both flags are 1 the evening fare wins; the night label and amount are used
            // only when the evening flag is not 1.
            if (tripDetail.detail.getEveningfareApplicable() == 1 || tripDetail.detail.getNightfareApplicable() == 1) {
                eveningFareLayout.setVisibility(View.VISIBLE);
                if (tripDetail.detail.getEveningfareApplicable() == 1) {
                    eveningFareLabelText.setText(R.string.evening_fare);
                    eveningFareText.setText(formatAmount(AppUtils.formatDouble(
                            Double.parseDouble(!TextUtils
                                    .isEmpty(tripDetail.detail.getEveningfare()) ?
                                    tripDetail.detail.getEveningfare() : "0"))));
                } else {
                    eveningFareLabelText.setText(R.string.night_fare);
                    eveningFareText.setText(formatAmount(AppUtils.formatDouble(
                            Double.parseDouble(!TextUtils
                                    .isEmpty(tripDetail.detail.getNightfare()) ?
                                    tripDetail.detail.getNightfare() : "0"))));
                }
            } else {
                eveningFareLayout.setVisibility(View.GONE);
            }
            pickupTimeText.setText(tripDetail.detail.getPickup_time());
            dropTimeText.setText(tripDetail.detail.getDroptime());
            pickupText.setText(tripDetail.detail.getCurrent_location());
            dropText.setText(tripDetail.detail.getDrop_location());
            // Label followed by the raw waiting time in brackets, e.g. label plus "(5)".
            String waitingtime = getResources().getString(R.string.waiting_chagre) + "(" + tripDetail.detail.getWaiting_time() + ")";
            waitingTimeText.setText(waitingtime);
            waitingChargeText.setText(formatAmount(AppUtils.formatDouble(
                    Double.parseDouble(!TextUtils.isEmpty(tripDetail.detail.getWaiting_cost()) ?
                            tripDetail.detail.getWaiting_cost() : "0"))));

            // The total is trip fare plus surge; e.g. trip_fare "4" with surge "0.5" gives 4.5
            // before formatting. The passenger discount is not subtracted here and only appears in
            // its own row.
            double fare = !TextUtils.isEmpty(tripDetail.detail.getTrip_fare()) ?
                    Double.parseDouble(tripDetail.detail.getTrip_fare()) : 0;

            // The same surge test is repeated below to decide whether the surge row is shown.
            if (!TextUtils.isEmpty(tripDetail.detail.getSurge_price()) && Double.parseDouble(tripDetail.detail.getSurge_price()) != 0) {
                fare = fare + Double.parseDouble(tripDetail.detail.getSurge_price());
            }
            totalBillText.setText(formatAmount(AppUtils.formatDouble(fare)));

            // Pay mode 1 shows cash, 2 card and 3 knet; 6 and any other value hide all three. The
            // wallet row is not touched here and is decided by the used-wallet check below.
            switch (tripDetail.detail.getPay_mod_id()) {
                case 1:
                    cashLayout.setVisibility(View.VISIBLE);
                    knetLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    // Paid amount is shown as returned, without formatDouble, unlike the other
                    // amounts.
                    cashText.setText(formatAmount(tripDetail.detail.getPaid_amt()));
                    break;
                case 2:
                    cashLayout.setVisibility(View.GONE);
                    knetLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    cardText.setText(formatAmount(tripDetail.detail.getPaid_amt()));
                    break;
                case 3:
                    cashLayout.setVisibility(View.GONE);
                    knetLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    knetText.setText(formatAmount(tripDetail.detail.getPaid_amt()));
                    break;
                case 6:
                    cashLayout.setVisibility(View.GONE);
                    knetLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    // If the used wallet amount is non-empty and not "0", the check below
                    // overwrites this with the formatted value.
                    walletText.setText(formatAmount(tripDetail.detail.getUsed_wallet_amount()));
                    break;
                default:
                    cashLayout.setVisibility(View.GONE);
                    knetLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    break;
            }

            // The test compares strings, so "0.000" counts as a used wallet amount and shows the
            // row; this happens whatever the pay mode.
            if(!TextUtils.isEmpty(tripDetail.detail.getUsed_wallet_amount())&& !tripDetail.detail.getUsed_wallet_amount().equalsIgnoreCase("0")){
                walletLayout.setVisibility(View.VISIBLE);
                String wallet = TextUtils.isEmpty(tripDetail.detail.getUsed_wallet_amount()) ? "0" :
                        tripDetail.detail.getUsed_wallet_amount();
                walletText.setText(formatAmount(AppUtils.formatDouble(Double.parseDouble(wallet))));
            }else{
                walletLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(tripDetail.detail.getSurge_price())
                    && Double.parseDouble(tripDetail.detail.getSurge_price()) != 0) {
                surgeLayout.setVisibility(View.VISIBLE);
                surgeText.setText(formatAmount(AppUtils.formatDouble(Double.parseDouble(tripDetail.detail.getSurge_price()))));
            } else {
                surgeLayout.setVisibility(View.GONE);
            }

            // Only a positive discount shows the promo row; zero or negative hides it.
            if (!TextUtils.isEmpty(tripDetail.detail.getPassengerDiscount())
                    && Double.parseDouble(tripDetail.detail.getPassengerDiscount()) > 0) {
                promoLayout.setVisibility(View.VISIBLE);
                promoText.setText(formatAmount(AppUtils.formatDouble(Double.parseDouble(tripDetail.detail.
                        getPassengerDiscount()))));
            } else {
                promoLayout.setVisibility(View.GONE);
            }
            // Ratings 1 to 5 pick a star drawable; any other value, including 0, keeps the default
            // ic_rate.
            int rate = R.drawable.ic_rate;
            switch (tripDetail.detail.getRating()) {
                case 1:
                    rate = R.drawable.ic_rate_one;
                    break;
                case 2:
                    rate = R.drawable.ic_rate_two;
                    break;
                case 3:
                    rate = R.drawable.ic_rate_three;
                    break;
                case 4:
                    rate = R.drawable.ic_rate_four;
                    break;
                case 5:
                    rate = R.drawable.ic_rate_five;
                    break;
            }
            ratingImage.setImageResource(rate);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the currency before the load so that formatAmount has it when showTripDetail runs.
        currency = presenter.getPreference("Currency");
        loadTripDetail();
    }


    @Override
    public void showProgress(boolean pullToRefresh) {
        // The flag means show when true and dismiss when false; dismiss before any show does
        // nothing.
        if (pullToRefresh) {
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

    @Override
    public void showError(int errorCode, String error) {
        // Code -11 shows the given message in the info dialog. 400 replaces it with the server
        // error text. 503 shows the network text with a Retry button. Any other code, including -1
        // from the presenter, shows the message as a short toast.
        String buttonName = getString(R.string.ok), title = getString(R.string.info), errorMessage = error;
        AlertDialogFragment.DialogActionListener listener = null;
        boolean showInApp = false;
        switch (errorCode) {
            case -11:
                break;
            case 400:
                errorMessage = getString(R.string.err_server);
                break;
            case 503:
                buttonName = getString(R.string.retry);
                errorMessage = getString(R.string.err_network);
                listener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialogFragment) {
                        // A failed invoice send also reports 503, so this Retry reloads the trip
                        // instead of resending the invoice.
                        dialogFragment.dismiss();
                        loadTripDetail();
                    }
                };
                break;
            default:
                showInApp = true;
        }
        if (showInApp) {
            UiUtils.showShortToast(getActivity(), errorMessage);
        } else {
            UiUtils.showBottomDialog(getActivity(), title, errorMessage, buttonName,
                    null, listener, null, true );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(com.LorbeVex.R.layout.frag_tripdetails, container, false);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the mail-invoice text are given this listener.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_mail_invoice:
                showInvoiceDialog();
                break;
        }
    }


    /**
     * Builds a titleless dialog with a transparent background and fills the email from the stored
     * "Email" preference, or shows a hint if none is stored. Done closes the dialog and then
     * checks the address. An invalid address is reported through showError(-11, ...). A valid one
     * is sent with the presenter's trip id.
     */
    private void showInvoiceDialog() {
        final Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // requestFeature has to come before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dia_send_invoice);

        TextView done = dialog.findViewById(R.id.tv_dia_done);
        TextView cancel = dialog.findViewById(R.id.tv_dia_cancel);
        FontEditText emailEdit = dialog.findViewById(R.id.edt_email);

        if (TextUtils.isEmpty(presenter.getPreference("Email"))) {
            emailEdit.setHint(R.string.info_email);
        } else {
            emailEdit.setText(presenter.getPreference("Email"));
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Uses the platform's email pattern; an empty field fails it and never reaches the
                // presenter.
                if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()) {
                    emailEdit.requestFocus();
                    showError(-11, getString(R.string.info_valid_email));
                } else {
                    presenter.sendInvoice(presenter.getTripId(), emailEdit.getText().toString());
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show: the current window attributes are copied, then the dialog is made full
        // width, content height and centred, with the dialog animation.
        lp.copyFrom(window.getAttributes());
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(lp);

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance, with its presenter, currency and progress dialog, across
        // configuration changes; the view fields are found again here for each new view.
        setRetainInstance(true);
        backButton = view.findViewById(R.id.iv_back);
        dateTimeText = view.findViewById(R.id.tv_datetime);
        taxiNumberText = view.findViewById(R.id.tv_taxino);
        tripImage = view.findViewById(R.id.iv_tripImg);
        driverImage = view.findViewById(R.id.iv_Driverimg);
        driverNameText = view.findViewById(R.id.tv_Drivername);
        amountText = view.findViewById(R.id.tv_Amt);
        durationText = view.findViewById(R.id.tv_Duration);
        pickupTimeText = view.findViewById(R.id.tv_pickupTime);
        dropTimeText = view.findViewById(R.id.tv_DropTime);
        pickupText = view.findViewById(R.id.tv_pickup);
        dropText = view.findViewById(R.id.tv_drop);
        rideFareText = view.findViewById(R.id.tv_ridefare);
        waitingTimeText = view.findViewById(R.id.tv_waitingTime);
        waitingChargeText = view.findViewById(R.id.tv_waitingCharge);
        totalBillText = view.findViewById(R.id.tv_totalbill);
        cashText = view.findViewById(R.id.tv_cash);
        knetText = view.findViewById(R.id.tv_knet);
        cardText = view.findViewById(R.id.tv_card);
        walletText = view.findViewById(R.id.tv_wallet);
        cashLayout = view.findViewById(R.id.ll_cash);
        knetLayout = view.findViewById(R.id.ll_knet);
        walletLayout = view.findViewById(R.id.ll_wallet);
        cardLayout = view.findViewById(R.id.ll_card);
        ratingImage = view.findViewById(R.id.ratingBar);
        taxiModelText = view.findViewById(R.id.tv_taximodel);
        rideFareLayout = view.findViewById(R.id.lay_ln_ride);
        eveningFareLayout = view.findViewById(R.id.lay_ln_evning);
        eveningFareLabelText = view.findViewById(R.id.tv_appl);
        eveningFareText = view.findViewById(R.id.tv_appl_val);
        mailInvoiceText = view.findViewById(R.id.tv_mail_invoice);
        surgeLayout = view.findViewById(R.id.ll_surge_price);
        surgeText = view.findViewById(R.id.tv_Surge_Price_amt);
        promoLayout = view.findViewById(R.id.ll_promo);
        promoText = view.findViewById(R.id.tv_promo_dicount);
        // Must run after the lookups above, since it uses backButton and mailInvoiceText.
        setClickListeners();
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        mailInvoiceText.setOnClickListener(this);
    }

    private void loadTripDetail() {
        // Always loads the trip id the presenter was built with.
        presenter.loadTripDetail(presenter.getTripId());
    }

    private String formatAmount(String amount) {
        // Joins currency and amount with one space, e.g. currency "KWD" and "2" give "KWD 2".
        return currency + " " + amount;
    }
}
