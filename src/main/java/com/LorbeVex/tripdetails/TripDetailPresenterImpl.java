/*
 * Connects the trip-detail view to the repository. Each request first shows progress, and every
 * callback hides it again. Each callback then reports through showTripDetail or showError, using a
 * code that the view turns into a dialog, toast or retry. The constructor registers itself with
 * the view, so building it completes the wiring in both directions.
 */
package com.LorbeVex.tripdetails;

import com.LorbeVex.tripdetails.model.data.SendInvoiceResponse;
import com.LorbeVex.tripdetails.model.data.TripDetailResponse;
import com.LorbeVex.tripdetails.repository.TripDetailRepository;
import com.LorbeVex.tripdetails.repository.TripDetailRepositoryImpl;
import com.LorbeVex.utils.ApiCallback;

public class TripDetailPresenterImpl implements TripDetailPresenter {
    private TripDetailRepository repository;

    private TripDetailView view;
    /**
     * Fixed at construction; both the detail load and the invoice request use it through
     * getTripId.
     */
    private int tripId;

    TripDetailPresenterImpl(TripDetailRepositoryImpl repository,
                            TripDetailView view, int tripId) {
        this.repository = repository;
        this.view = view;
        this.tripId = tripId;
        // Called last so that the view receives a fully set presenter.
        this.view.setPresenter(this);

    }

    @Override
    public void start() {

    }

    @Override
    public void sendInvoice(int tripId, String email) {
        view.showProgress(true);
        repository.requestSendInvoice(tripId, email, new ApiCallback<SendInvoiceResponse>() {
            @Override
            public void onSuccess(SendInvoiceResponse result) {
                view.showProgress(false);
                // The response status is not checked, so the server's message is shown in the info
                // dialog for any response that reaches onSuccess.
                view.showError(-11, result.getMessage());
            }

            @Override
            public void onError(SendInvoiceResponse result) {
                view.showProgress(false);
                // Error and failure both report 503 with an empty message; the view replaces it
                // with its network text and offers Retry.
                view.showError(503, "");
            }

            @Override
            public void onFailure(Throwable e) {
                view.showProgress(false);
                view.showError(503, "");
            }
        });
    }


    @Override
    public String getPreference(String key) {
        return repository.getPreference(key);
    }

    @Override
    public void loadTripDetail(int tripId) {
        view.showProgress(true);
        repository.fetchTripDetail(tripId, new ApiCallback<TripDetailResponse>() {
            @Override
            public void onSuccess(TripDetailResponse result) {
                view.showProgress(false);
                // Only status 1 shows the trip; any other status sends the server message with -1,
                // which the view shows as a toast.
                if (result.getStatus() == 1)
                    view.showTripDetail(result);
                else
                    view.showError(-1, result.getMessage());
            }

            @Override
            public void onError(TripDetailResponse result) {
                view.showProgress(false);
                view.showError(503, "");
            }

            @Override
            public void onFailure(Throwable e) {
                view.showProgress(false);
                view.showError(503, "");
            }
        });
    }

    @Override
    public int getTripId() {
        return tripId;
    }
}
