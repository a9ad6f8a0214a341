/*
 * Shows one saved payment card and lets the user delete it. The presenter, set through
 * setPresenter before the fragment is attached, is started in onResume. Its results return through
 * showCardDetail, showCardDeleted and showError. Every message, including the delete confirmation
 * and the post-delete notice, goes through showError. There the code chooses between a toast and a
 * bottom dialog with set buttons. The back and delete views share this fragment as click listener,
 * dispatched by view id.
 */
package com.LorbeVex.cardDetail;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.LorbeVex.R;
import com.LorbeVex.cardDetail.model.data.CardDeleteResponse;
import com.LorbeVex.cardDetail.model.data.CardDetailResponse;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;

public class CardDetailFragment extends Fragment implements CardDetailView, View.OnClickListener {

    private ImageView backButton;
    private FontTextView cardNumberText, memberNameText, expiryText, nickNameText;
    private CardView deleteCardView;
    /**
     * Null until the presenter's constructor calls setPresenter; onResume checks for null before
     * starting it.
     */
    private CardDetailPresenter presenter;
    /**
     * Created on first use and reused afterwards.
     */
    private Dialog progressDialog;

    public static CardDetailFragment newInstance() {
        return new CardDetailFragment();
    }

    @Override
    public void showLoading(boolean isLoading) {
        if (isLoading) {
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
    public void showError(int errorCode, String message) {

        String positiveButtonText = getString(R.string.ok);
        String title = getString(R.string.info);

        AlertDialogFragment.DialogActionListener positiveListener = null;
        AlertDialogFragment.DialogActionListener negativeListener = null;
        boolean showToast = false;
        String negativeButtonText = null;
        // The code picks the form. -11 gives a plain dialog with the caller's message. 222 gives a
        // confirm-delete dialog. 503 gives a dialog with a retry label and network-error text. 400
        // gives server-error text. Any other code gives a toast with the caller's message. For
        // example, showError(1, "Card removed") reaches default, sets showToast and shows a toast.
        switch (errorCode) {
            case -11:
                break;
            case 222:
                positiveButtonText = getString(R.string.ok);
                // The caller's message is ignored here; the confirmation always uses the fixed
                // delete text.
                message = getString(R.string.card_delete_mdg);
                negativeButtonText = getString(R.string.cancel);
                positiveListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        // The dialog is dismissed and the full-screen flag set before deletion
                        // starts. deleteCard then opens the progress dialog.
                        dialog.dismiss();
                        UiUtils.setFullScreenFlag(getActivity(), true);
                        presenter.deleteCard();
                    }
                };
                negativeListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
            case 503:
                positiveButtonText = getString(R.string.retry);
                message = getString(R.string.err_network);
                positiveListener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
            case 400:
                message = getString(R.string.err_server);
                break;
            default:
                showToast = true;
        }

        UiUtils.setFullScreenFlag(getActivity(), false);
        if (showToast) {
            UiUtils.showShortToast(getActivity(), message);
        } else {
            UiUtils.showBottomDialog(getActivity(), title, message, positiveButtonText, negativeButtonText,
                    positiveListener, negativeListener, true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_card_detail, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_delete:
                // Delete goes through the 222 confirmation, so no request is sent until the user
                // confirms.
                showError(222, getString(R.string.card_delete_mdg));
                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void showCardDeleted(CardDeleteResponse cardDeleteResponse) {
        // Code 1 falls to the default case, so the server message appears as a toast before the
        // screen finishes.
        showError(1, cardDeleteResponse.getMessage());
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void setPresenter(CardDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCardDetail(CardDetailResponse cardDetailResponse) {
        // Only the first detail entry is shown, and only when status is 1 and the list is
        // non-empty. Any other response hides the delete view.
        if (cardDetailResponse.getStatus() == 1 && cardDetailResponse.detail.size() != 0) {
            cardNumberText.setText(cardDetailResponse.detail.get(0).getPlain_creditcard_no());
            memberNameText.setText(cardDetailResponse.detail.get(0).getCard_holder_name());
            expiryText.setText(cardDetailResponse.detail.get(0).getExpdatemonth() + "/" +
                    cardDetailResponse.detail.get(0).getExpdateyear());
            nickNameText.setText(cardDetailResponse.detail.get(0).getCard_nick_name());
            // The delete view is visible only when default_card equals "1", compared without case.
            if (cardDetailResponse.detail.get(0).getDefault_card().equalsIgnoreCase("1")) {
                deleteCardView.setVisibility(View.VISIBLE);
            } else {
                deleteCardView.setVisibility(View.GONE);
            }
        } else {
            deleteCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        backButton = view.findViewById(R.id.iv_back);
        ImageView cardTypeImage = view.findViewById(R.id.iv_card_type);
        cardNumberText = view.findViewById(R.id.tv_card_number);
        memberNameText = view.findViewById(R.id.tv_member_name);
        expiryText = view.findViewById(R.id.tv_expiry_month_year);
        nickNameText = view.findViewById(R.id.tv_nick_name);
        deleteCardView = view.findViewById(R.id.cv_delete);
        // Both views dispatch to onClick below by id.
        backButton.setOnClickListener(this);
        deleteCardView.setOnClickListener(this);
    }
}
