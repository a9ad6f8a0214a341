/*
 * Shows a finished trip's fare summary and a rating bar, and each rating change opens a fresh
 * RatingDialog bottom sheet carrying the rating, the trip id and the rating options. The presenter
 * fills tripId and ratingInfo through showRatingInfo when onResume starts it, and the sheet reads
 * those two fields, so a rating chosen before that call passes null for both. The back icon shows
 * an informational dialog through showError instead of leaving the screen.
 */
package com.LorbeVex.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.LorbeVex.BasePresenter;
import com.LorbeVex.R;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment.DialogActionListener;
import com.LorbeVex.widgets.FontTextView;
import com.LorbeVex.widgets.RatingDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingFragment extends Fragment implements RatingView {
    private FontTextView tvTotalFare, tvFare, tvPaymentType,tvJourneyDate;
    private LinearLayout llBaseFare, llDiscount;
    private BasePresenter presenter;

    private String tripId;
    private ArrayList<TripStatusResponse.RatingInformation> ratingInfo;
    private RatingDialog bottomSheet;
    private ImageView ivBack;
    private MaterialRatingBar ratingBar;

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_rating, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is null when no presenter has registered through setPresenter, and then nothing is
        // loaded.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivBack = view.findViewById(R.id.iv_back);
        tvTotalFare = view.findViewById(R.id.tv_totalFare);
        tvJourneyDate = view.findViewById(R.id.tv_journey_date);
        FontTextView tvBaseFare = view.findViewById(R.id.tv_basefare);
        FontTextView tvDiscount = view.findViewById(R.id.tv_discount);
        tvFare = view.findViewById(R.id.tv_fare);
        tvPaymentType = view.findViewById(R.id.tv_payment_type);
        llBaseFare = view.findViewById(R.id.ll_baseFare);
        llDiscount = view.findViewById(R.id.ll_discount);
        ratingBar = view.findViewById(R.id.rb_rating);
        // Tapping back shows back_press_desc under code -11, which showError turns into a dialog
        // with an OK button.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showError(-11, getString(R.string.back_press_desc));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This needs ratingBar to be already assigned by onViewCreated.
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                showRatingDialog(rating);
            }
        });
    }

    private void showRatingDialog(float rating) {
        // An earlier sheet, if there is one, is dismissed before a new sheet replaces it,
        // so at most one reference is kept.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        bottomSheet = new RatingDialog();
        // The sheet gets the y value from getDisplaySize for the hosting context, and this
        // fragment as its target with request code 342.
        bottomSheet.onSheetStateChanged(AppUtils.getDisplaySize(getActivity()).y);
        bottomSheet.setTargetFragment(this, 342);
        bottomSheet.setRatingData(rating, tripId);
        bottomSheet.setRatingInfos(ratingInfo);
        // show() gets getFragmentManager() and the sheet's own getTag(), which is read before the
        // sheet is shown.
        bottomSheet.show(getFragmentManager(), bottomSheet.getTag());
    }

    @Override
    public void showRatingInfo(ArrayList<TripStatusResponse.RatingInformation> ratingInfo, String pickupLocation, String dropLocation,
                               String driverName, String driverImg, String tripId, String fare, String actualFare, double discount,
                               String paymentType, String journeyDate) {
        this.tripId = tripId;
        // When ratingInfo is null, only tripId is stored and the fare views keep whatever they
        // showed before.
        if (ratingInfo != null) {
            this.ratingInfo = ratingInfo;
            // fare and actualFare must parse as doubles; for example "12.5" is parsed, passed
            // through formatDouble and placed into the currency_before pattern.
            tvTotalFare.setText(String.format(getString(R.string.currency_before), AppUtils.formatDouble(Double.parseDouble(fare))));
            tvFare.setText(String.format(getString(R.string.currency_before), AppUtils.formatDouble(Double.parseDouble(actualFare))));
            // Both breakdown rows are always hidden here, whatever discount is passed.
            llBaseFare.setVisibility(View.GONE);
            llDiscount.setVisibility(View.GONE);
            tvJourneyDate.setText(journeyDate);
            // Payment type codes: 1 cash, 2 card, 3 knet, 6 wallet; anything else is shown as knet.
            String paymentMode=getString(R.string.knet);

            // paymentType must be non-null. For example "6" selects wallet, while "4" keeps the
            // knet default.
            if (paymentType.equalsIgnoreCase("1")) {
                paymentMode=getString(R.string.cash);
            } else if (paymentType.equalsIgnoreCase("2")) {
                paymentMode=getString(R.string.card);
            } else if (paymentType.equalsIgnoreCase("3")) {
                paymentMode=getString(R.string.knet);
            } else if (paymentType.equalsIgnoreCase("6")) {
                paymentMode=getString(R.string.wallet);
            }

            tvPaymentType.setText(paymentMode);

        }

    }

    // Codes -11, 400 and 503 are shown in a dialog; any other code shows a toast.
    public void showError(int errCode, String errMsg) {
        // By default the toast text is errMsg, the dialog title is info and the button is OK; the
        // switch overrides these per code.
        boolean showToast = true;
        String desc = errMsg;
        String positive = null, negative = null, title;
        DialogActionListener positiveListener = null, negativeListener = null;

        positive = getString(R.string.ok);
        title = getString(R.string.info);

        switch (errCode) {
            case -11:
                desc = errMsg;
                showToast = false;
                break;
            // For 400 the passed message is dropped and err_server is shown instead.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                desc = getString(R.string.err_server);
                showToast = false;
                break;
            // For 503 the button reads retry, and its listener only dismisses the dialog; no
            // request is repeated from here.
            case HttpURLConnection.HTTP_UNAVAILABLE:
                positive = getString(R.string.retry);
                desc = getString(R.string.err_network);
                showToast = false;

                positiveListener = new DialogActionListener() {
                    @Override
                    public void onAction(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
        }
        // For example, showError(404, "x") skips every case and toasts "x", while showError(-11,
        // "x") shows "x" in a bottom dialog.
        if (showToast) {
            UiUtils.showShortToast(getActivity(), desc);
        } else {
            UiUtils.showBottomDialog(getActivity(), title, desc, positive, negative,
                    positiveListener, negativeListener, true);
        }
    }
}
