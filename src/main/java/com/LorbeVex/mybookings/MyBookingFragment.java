/*
 * Shows the user's bookings in three tabs (tab types 1, 2 and 3), loading them page by page, and
 * lets a trip be cancelled after a confirmation dialog. A tab click resets the paging state and
 * adapter, then fetchBookings asks the presenter for a page of 7. The presenter answers through
 * showBookings, showNoData, showMessage and setLoading. currentPage advances only when a non-empty
 * page arrives, and scrolling to the list's end asks for the next page while isLoading blocks
 * overlapping scroll requests. navigateWithLocations returns checked locations to the caller as a
 * RESULT_OK result.
 */
package com.LorbeVex.mybookings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.adapter.BookingListAdapter;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.LorbeVex.networkerror.NetWorkErrorActivity;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MyBookingFragment extends Fragment implements MyBookingView, View.OnClickListener {
    private ListView bookingList;
    private MyBookingPresenter presenter;
    private FontTextView emptyText;
    private ImageView backButton, logoView;
    /**
     * Set true only by the scroll listener; cleared by tab clicks, showBookings, showNoData and
     * showMessage codes -11 and 400.
     */
    private Boolean isLoading = false;
    /**
     * currentPage is the next page to ask for; requestedPage remembers the page in flight, so
     * showBookings can step past it.
     */
    private int currentPage, requestedPage;
    private BookingListAdapter bookingAdapter;
    private MaterialProgressBar progressBar;
    /**
     * 1 is in progress, 2 upcoming and 3 completed, matching the tab clicks and the empty-list
     * texts.
     */
    private int tabType = 1;
    private LinearLayout inProgressTab, upcomingTab, completedTab;
    private FontTextView inProgressLabel, upcomingLabel, completedLabel;
    private View inProgressIndicator, upcomingIndicator, completedIndicator;

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        upcomingTab.setOnClickListener(this);
        inProgressTab.setOnClickListener(this);
        completedTab.setOnClickListener(this);
    }

    public static MyBookingFragment newInstance() {
        MyBookingFragment fragment = new MyBookingFragment();
        return fragment;
    }

    /**
     * Held between the confirmation dialog and the cancel answer: the id goes to
     * presenter.cancelTrip and the position to removeBooking.
     */
    private int tripToCancel, cancelPosition;

    /**
     * Stores the trip and row first, because the dialog's OK action and onCancelSuccess read them
     * later; code 222 builds the OK/cancel confirmation.
     */
    public void showCancelConfirmation(int id, int position) {
        tripToCancel = id;
        cancelPosition = position;
        showMessage(222, getString(R.string.cancel_in_going_trip));
    }

    /**
     * Fetches the next page of bookings for the selected tab
     */
    public void fetchBookings() {
        // Example: with currentPage 0 this asks for page 0 with 7 items; a non-empty answer then
        // moves currentPage to 1.
        requestedPage = currentPage;
        presenter.loadBookings(currentPage, 7, tabType);

    }

    @Override
    public void setPresenter(MyBookingPresenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public void navigateWithLocations(LatLng pickupLatLng, LatLng dropLatLng, String pickupAddress, String dropAddress, boolean isAirportTrip,
                                      boolean isAirPort2Airport, int type, boolean isEmptyDrop) {

        // Airport-to-airport trips only get a warning dialog and the screen stays open.
        if (isAirPort2Airport) {
            showMessage(-11, getString(R.string.airport_zone_warning));
        } else{
            // Reuses the intent that started the activity as the result data, so its own extras
            // travel back along with the ones added here.
            Intent intent = getActivity().getIntent();
            intent.putExtra("pickup_address", pickupAddress);
            intent.putExtra("pickup_latlng", pickupLatLng);

            // With an empty drop the caller gets a blank address and LatLng(0, 0) instead of the
            // drop values.
            if (isEmptyDrop) {
                intent.putExtra("drop_address", "");
                intent.putExtra("drop_latlng", new LatLng(0d, 0d));
            } else {
                intent.putExtra("drop_address", dropAddress);
                intent.putExtra("drop_latlng", dropLatLng);
            }

            intent.putExtra("isAirport", isAirportTrip);
            intent.putExtra("airport_type", type);
            // The result is set before onBackPressed so it is already in place when the activity
            // closes.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }

    }

    /**
     * Shows the loaded bookings
     *
     * @param response
     */
    @Override
    public void showBookings(MyBookingResponse response) {
        isLoading = false;
        // A late answer for an instance the activity dropped, e.g. after a turn, has no screen.
        if (!isAdded())
            return;
        System.out.println("Array size-- " + String.valueOf(response.detail.size()));
        // An empty page leaves currentPage unchanged, so the next scroll asks for the same page
        // again.
        if (response.detail.size() != 0) {
            currentPage = requestedPage + 1;
            // The first non-empty page of a tab creates the adapter; later pages are appended to
            // it.
            if (bookingAdapter == null) {
                bookingAdapter = new BookingListAdapter(this, response.detail, presenter);
                bookingList.setAdapter(bookingAdapter);

            } else {
                bookingAdapter.addBookings(response.detail);

            }

            emptyText.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            bookingList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            // The empty-tab text shows only when nothing has been listed for this tab yet; an
            // empty later page leaves the current rows visible.
            if (bookingAdapter == null) {
                if (tabType == 1) {
                    emptyText.setText(getResources().getString(R.string.no_inprogress_trip));
                } else if (tabType == 2) {
                    emptyText.setText(getResources().getString(R.string.no_upcoming_trips_available));
                } else if (tabType == 3) {
                    emptyText.setText(getResources().getString(R.string.no_past_booking_trips));
                }
                emptyText.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                bookingList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showNoData(String message) {
        isLoading = false;
        if (!isAdded())
            return;
        // Same empty-tab display as in showBookings. The server message is not shown; the text is
        // chosen by tabType.
        if (bookingAdapter == null) {
            emptyText.setVisibility(View.VISIBLE);
            if (tabType == 1) {
                emptyText.setText(getResources().getString(R.string.no_inprogress_trip));
            } else if (tabType == 2) {
                emptyText.setText(getResources().getString(R.string.no_upcoming_trips_available));
            } else if (tabType == 3) {
                emptyText.setText(getResources().getString(R.string.no_past_booking_trips));
            }
            logoView.setVisibility(View.VISIBLE);
            bookingList.setVisibility(View.GONE);
        }
    }

    /**
     * Lifecycle method
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance survives a configuration change, so the adapter and paging fields
        // persist while only the views are made again.
        setRetainInstance(true);
        // When offline, the network error screen opens and no page is requested.
        if (AppController.isNetworkConnected(getActivity())) {
            fetchBookings();
        } else {
            NetWorkErrorActivity.launch(getActivity());
        }
    }

    @Override
    public void setLoading(boolean b) {
        // Only toggles the progress bar; the isLoading paging flag is kept separately.
        progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Method to show message to user in respective cases
     */
    @Override
    public void showMessage(int failureCode, String s) {
        if (!isAdded())
            return;
        Boolean showToast = false;
        // Code -11 shows s in an info dialog, 400 swaps in the server error text, 503 gives a
        // network dialog with retry, and 222 gives the cancel confirmation. Any other code, for
        // example -1 from a failed cancel, shows s as a toast.
        switch (failureCode) {
            case -11:
                isLoading = false;
                break;
            case 400:
                isLoading = false;
                s = getString(R.string.err_server);
                break;
            case 222:
            case 503:
                break;
            default:
                showToast = true;
                break;
        }

        if (showToast) {
            UiUtils.showShortToast(getActivity(), s);
        } else {
            String title = getString(R.string.info), message = s, yesMsg = getString(R.string.ok), cancel = null;
            AlertDialogFragment.DialogActionListener positive = null;
            AlertDialogFragment.DialogActionListener negative = null;

            // Codes -11 and 400 keep the defaults: an info dialog with just an OK button and no
            // action.
            switch (failureCode) {
                case 503:
                    message = getString(R.string.err_network);
                    yesMsg = getString(R.string.retry);

                    positive = new AlertDialogFragment.DialogActionListener() {
                        @Override
                        public void onAction(androidx.fragment.app.DialogFragment dialog) {
                            dialog.dismiss();
                            // Retry asks again for currentPage of the current tab, which a failed
                            // request left unchanged.
                            fetchBookings();
                        }
                    };

                    break;
                case 222:
                    yesMsg = getString(R.string.ok);
                    message = getString(R.string.cancel_in_going_trip);

                    cancel = getString(R.string.cancel);
                    positive = new AlertDialogFragment.DialogActionListener() {
                        @Override
                        public void onAction(androidx.fragment.app.DialogFragment dialog) {
                            dialog.dismiss();
                            // cancelPosition is kept so that onCancelSuccess can remove the
                            // matching row.
                            presenter.cancelTrip(tripToCancel);
                        }
                    };
                    negative = new AlertDialogFragment.DialogActionListener() {
                        @Override
                        public void onAction(androidx.fragment.app.DialogFragment dialog) {
                            dialog.dismiss();
                            // Declining clears the stored trip and row.
                            tripToCancel = 0;
                            cancelPosition = 0;
                        }
                    };
                    break;
            }

            UiUtils.showBottomDialog(getActivity(), title, message, yesMsg, cancel, positive, negative, true);
        }

    }

    /**
     * View handler method
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_mybookings, container, false);
        return rootView;
    }

    /**
     * View Handler method
     */

    @Override
    public void onClick(View v) {
        // Each tab case sets tabType, resets paging to page 0, highlights its own label and
        // indicator while greying the other two, and fetches the first page.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.ll_inprogress:
                tabType = 1;
                currentPage = 0;
                isLoading = false;
                cancelPosition = 0;
                inProgressLabel.setTextColor(getResources().getColor(R.color.aaa));
                inProgressIndicator.setBackgroundColor(getResources().getColor(R.color.aaa));
                upcomingLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                upcomingIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                completedLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                completedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                // Dropping the adapter makes the next non-empty answer build a new one instead of
                // appending to the previous tab's rows.
                bookingList.setAdapter(null);
                bookingAdapter = null;
                fetchBookings();
                break;
            case R.id.ll_upcoming:
                tabType = 2;
                currentPage = 0;
                isLoading = false;
                cancelPosition = 0;
                inProgressLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                inProgressIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                upcomingLabel.setTextColor(getResources().getColor(R.color.aaa));
                upcomingIndicator.setBackgroundColor(getResources().getColor(R.color.aaa));
                completedLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                completedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                bookingList.setAdapter(null);
                bookingAdapter = null;
                fetchBookings();
                break;
            case R.id.ll_completed:
                tabType = 3;
                currentPage = 0;
                isLoading = false;
                cancelPosition = 0;
                inProgressLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                inProgressIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                upcomingLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                upcomingIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                completedLabel.setTextColor(getResources().getColor(R.color.aaa));
                completedIndicator.setBackgroundColor(getResources().getColor(R.color.aaa));
                bookingList.setAdapter(null);
                bookingAdapter = null;
                fetchBookings();
                break;
        }
    }

    @Override
    public void onCancelSuccess(CancelTripResponse response) {
        // Shows the server's message in an info dialog, then removes the row saved by
        // showCancelConfirmation.
        showMessage(-11, response.getMessage());
        bookingAdapter.removeBooking(cancelPosition);
        // If that was the last row, the tab's empty text and logo replace the list.
        if (bookingAdapter.getCount() == 0) {
            if (tabType == 1) {
                emptyText.setText(getResources().getString(R.string.no_inprogress_trip));
            } else if (tabType == 2) {
                emptyText.setText(getResources().getString(R.string.no_upcoming_trips_available));
            } else if (tabType == 3) {
                emptyText.setText(getResources().getString(R.string.no_past_booking_trips));
            }
            emptyText.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
            bookingList.setVisibility(View.GONE);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void showNoService() {
        // Shown as an info dialog through code -11.
        showMessage(-11, getString(R.string.no_service));
    }

    /**
     * Binds the views and loads the next page when the list is scrolled to its end
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Repeats the retain request from onActivityCreated; both calls set the same flag.
        setRetainInstance(true);
        bookingList = (ListView) view.findViewById(R.id.lv_bookinglist);
        // A retained instance keeps its adapter when its views are made again.
        bookingList.setAdapter(bookingAdapter);
        emptyText = (FontTextView) view.findViewById(R.id.tv_nodata);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        logoView = (ImageView) view.findViewById(R.id.iv_logo);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.horizontalLoader);
        inProgressTab = (LinearLayout) view.findViewById(R.id.ll_inprogress);
        upcomingTab = (LinearLayout) view.findViewById(R.id.ll_upcoming);
        completedTab = (LinearLayout) view.findViewById(R.id.ll_completed);
        inProgressLabel = (FontTextView) view.findViewById(R.id.tv_inprogress);
        upcomingLabel = (FontTextView) view.findViewById(R.id.tv_upcoming);
        completedLabel = (FontTextView) view.findViewById(R.id.tv_completed);
        inProgressIndicator = view.findViewById(R.id.view_inprogress);
        upcomingIndicator = view.findViewById(R.id.view_upcoming);
        completedIndicator = view.findViewById(R.id.view_completed);
        bindClickListeners();
        // Views are bound and click listeners set before the scroll listener, which calls
        // fetchBookings.
        bookingList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("TEST", "first : " + firstVisibleItem);
                Log.d("TEST", "visible : " + visibleItemCount);
                Log.d("TEST", "total : " + totalItemCount);

                // Example: first 3, visible 4, total 7 gives 3 + 4 = 7, so the next page is
                // requested. A list that fits on screen has first 0 and never triggers; isLoading
                // stops repeats until an answer clears it.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading && firstVisibleItem != 0) {
                    isLoading = true;
                    fetchBookings();
                }
            }
        });
    }
}
