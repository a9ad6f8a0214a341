/*
 * Shows the card list that its presenter fetches, and sends taps either back or into the add-card
 * flow. The presenter arrives through setPresenter and is asked to load on every resume. It then
 * calls back into showLoading, showCardList and showError. showCardList switches between a list
 * state and an empty state, while showError turns a numeric code into a bottom dialog or a short
 * toast. The loading dialog is created on first use and then reused.
 */
package com.LorbeVex.cardListing;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.addCard.AddCardActivity;
import com.LorbeVex.adapter.CardListingAdapter;
import com.LorbeVex.cardListing.model.data.CardListingResponse;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;

public class CardListingFragment extends Fragment implements CardListingView, View.OnClickListener {

    private CardListingPresenter presenter;
    private ImageView backButton, logoImage;
    private RecyclerView recyclerView;
    private FontTextView noDataText;
    private CardView addCardView;
    private LinearLayout addCardLayout;
    private CardListingAdapter listAdapter;
    private Dialog loadingDialog;

    public CardListingFragment() {
        // Required empty public constructor
    }

    public static CardListingFragment newInstance() {
        return new CardListingFragment();
    }

    @Override
    public void setPresenter(CardListingPresenter presenter) {
        // The presenter calls this from its constructor, and until then onResume skips loading.
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_card_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        backButton = view.findViewById(R.id.iv_back);
        logoImage = view.findViewById(R.id.iv_logo);
        recyclerView = view.findViewById(R.id.rv_card_list);
        noDataText = view.findViewById(R.id.tv_nodata);
        addCardView = view.findViewById(R.id.cv_add_card);
        addCardLayout = view.findViewById(R.id.ll_add_card);

        backButton.setOnClickListener(this);
        addCardView.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads when the user comes back from the add-card
        // screen.
        if (presenter != null) presenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (getActivity() != null)
                    getActivity().finish();
                break;
            // The large add-card card, shown in the empty state, and the add-card row, shown in
            // the list state, lead to the same flow.
            case R.id.cv_add_card:
                // Opens the network error screen instead when there is no connection or when
                // getActivity() is null.
                if (getActivity() != null && AppController.isNetworkConnected(getActivity())) {
                    AddCardActivity.launch(getActivity());
                } else {
                    NetWorkErrorActivity.launch(getActivity());
                }
                break;
            case R.id.ll_add_card:
                if (getActivity() != null && AppController.isNetworkConnected(getActivity())) {
                    AddCardActivity.launch(getActivity());
                } else {
                    NetWorkErrorActivity.launch(getActivity());
                }
                break;
        }
    }

    @Override
    public void showCardList(CardListingResponse cardListingResponse) {
        // Only status 1 with at least one entry counts as a list. For example, status 1 with three
        // entries shows three rows, while status 1 with zero entries, or any other status, shows
        // the logo, the no-data text and the large add-card card.
        if (cardListingResponse.getStatus() == 1 && cardListingResponse.detail.size() != 0) {
            logoImage.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
            addCardView.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // A new adapter is built on each load, which replaces the previous one with the latest
            // entries.
            listAdapter = new CardListingAdapter(this, cardListingResponse.detail);
            recyclerView.setAdapter(listAdapter);
        } else {
            addCardLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            addCardView.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            // Created on the first show and reused afterwards, so repeated loads share one dialog.
            if (loadingDialog == null)
                loadingDialog = UiUtils.createProgressDialog(getContext());
            loadingDialog.show();
        } else {
            // Hiding before anything was ever shown does nothing, because the dialog is still
            // null.
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(int errorCode, String message) {
        // The defaults are an info title, an OK button and the caller's message as the body; the
        // cases below override them.
        String buttonTitle = getString(R.string.ok), title = getString(R.string.info), dialogBody = message;
        boolean isToast = false;
        final AlertDialogFragment.DialogActionListener listener;

        switch (errorCode) {
            // Swaps in the network error text and a retry button, which closes the dialog and
            // reloads through the presenter.
            case 503:
                buttonTitle = getString(R.string.retry);
                dialogBody = getString(R.string.err_network);
                listener = new AlertDialogFragment.DialogActionListener() {
                    @Override
                    public void onAction(androidx.fragment.app.DialogFragment dialog) {
                        dialog.dismiss();
                        presenter.start();
                    }
                };
                break;

            // Swaps in the server error text and keeps the plain OK button with no action.
            case 400:
                dialogBody = getString(R.string.err_server);
                listener = null;
                break;

            case -11:
                // shown as a dialog with the given message
                listener = null;
                break;

            // Any other code, such as 0 or 500, becomes a short toast of the caller's message
            // instead of a dialog.
            default:
                listener = null;
                isToast = true;
                break;
        }

        // The presenter sends an empty message with 503 and 400, so those codes rely on the texts
        // set in their cases.
        if (isToast)
            UiUtils.showShortToast(getActivity(), dialogBody);
        else
            UiUtils.showBottomDialog(getActivity(), title, dialogBody, buttonTitle, null, listener, null, true);
    }
}
