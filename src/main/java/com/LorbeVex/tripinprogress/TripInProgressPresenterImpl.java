/*
 * Drives the trip-in-progress screen. It asks the repository for the current trip, maps the
 * server's travel status onto its own status codes, and sends each status through
 * handleTripStatus. That method updates the view and tells the navigator to start or stop
 * tracking, play alerts or end the trip. It also cancels trips, changes the drop point and fetches
 * routes, and every network callback clears the progress indicator. The trip id is shared with the
 * preference store under "trip_id", which some outcomes overwrite or clear, and the editingDrop
 * flag pauses refreshes from start() until a drop update finishes.
 */
package com.LorbeVex.tripinprogress;

import android.text.TextUtils;

import com.LorbeVex.AppController;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.tripinprogress.model.data.TripStatusResponse;
import com.LorbeVex.tripinprogress.model.data.UpdateDropRequest;
import com.LorbeVex.tripinprogress.model.data.UpdateDropResponse;
import com.LorbeVex.tripinprogress.repository.TripInProgressRepository;
import com.LorbeVex.tripinprogress.repository.TripInProgressRepositoryImpl;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripInProgressPresenterImpl implements TripInProgressPresenter {

    /**
     * While true, start() returns before refreshing; every updateDrop callback sets it back to
     * false.
     */
    private boolean editingDrop;
    private TripInProgressView view;
    private TripInProgressListener navigator;
    /**
     * tripId is sent with every trip request; startTime holds the construction moment formatted as
     * full date and time.
     */
    private String tripId, startTime;
    private Gson gson = new Gson();
    private TripInProgressRepository repository;
    private PreferenceStore prefs;
    /**
     * Message handed in by the caller; the first start() call shows it and then empties it.
     */
    private String pendingMessage;

    TripInProgressPresenterImpl(TripInProgressRepositoryImpl repository, TripInProgressView view, String tripId, String message, TripInProgressListener navigator) {
        this.repository = repository;
        this.view = view;
        this.view.setPresenter(this);
        this.prefs = AppController.getInstance().getPreferenceStore();
        // An empty or null tripId argument falls back to the id saved under "trip_id" in
        // preferences.
        this.tripId = TextUtils.isEmpty(tripId) ? prefs.getString("trip_id") : tripId;
        this.navigator = navigator;
        this.pendingMessage = message;
        startTime = formatDate(new Date().getTime(), 1);//1 for date and time
    }

    /**
     * Maps a type code to a pattern: 2 gives "HH:mm:ss", 3 gives "yyyy-MM-dd", and any other
     * value, such as the 1 used by the constructor, gives full date and time.
     */
    private String getDateFormat(int type) {
        if (type == 2)
            return "HH:mm:ss";//2 for time only
        else if (type == 3)
            return "yyyy-MM-dd";//3 for date only
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * Parses with the pattern for type in UK locale and returns epoch milliseconds, or 0 when
     * parsing throws, so 0 also means the string could not be read.
     */
    private long parseDate(String scheduleDate, int type) {
        try {
            return new SimpleDateFormat(getDateFormat(type), Locale.UK).parse(scheduleDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Formats epoch milliseconds with the pattern for type, returning an empty string if
     * formatting throws; for example, type 2 yields a string shaped like "14:05:09".
     */
    private String formatDate(long time, int type) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat(type), Locale.UK);
            Logger.log("convertMillisecondsToString---> " + new Date(time));

            return sdf.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public void setEditingDrop(boolean editing) {
        this.editingDrop = editing;
    }

    @Override
    public String getTripId() {
        return tripId;
    }


    /**
     * When the server status is 1, shows the trip and converts travel_status into a local status
     * before calling handleTripStatus. Any other server status stops the trip, clears the saved id
     * and shows the server message.
     */
    public void fetchTripInProgress() {
        this.view.showProgress(true);
        repository.getTripInProgress(tripId, new ApiCallback<TripInProgressResponse>() {
            @Override
            public void onSuccess(TripInProgressResponse response) {
                view.showProgress(false);
                if (response.getStatus() == 1) {
                    view.showTripInProgress(response);
                    // Travel statuses not listed below stay 0, which falls to the default branch
                    // of handleTripStatus and clears the saved trip id.
                    int status = 0;
                    // Mapping example: travel_status 5 becomes status 4, which handleTripStatus
                    // turns into openPayment; 9 becomes 1; and 2 becomes 3 after the waiting timer
                    // is started.
                    switch (response.detail.getTravel_status()) {
                        case 1:
                            status = 5;
                            break;
                        case 2:
                            view.showTimer(response.detail.getTotalWaitingTime(), response.detail.getWaitingStartStatus());
                            status = 3;
                            break;
                        case 3:
                            status = 2;
                            break;
                        case 5:
                            status = 4;
                            break;
                        case 9:
                            status = 1;
                            break;
                    }

                    // With success=false, handleTripStatus uses the mapped status above instead of
                    // parsing the JSON. The JSON still serves as the duplicate-check key.
                    handleTripStatus(1, gson.toJson(response), status, false);
                } else {
                    navigator.stopTrip("");
                    prefs.putValue("trip_id", "");
                    view.updateTripInProgress(response);
                    view.showError(503, response.getMessage());
                }
            }

            @Override
            public void onError(TripInProgressResponse t) {
                view.showProgress(false);
                view.showError(503, "");
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure clears the saved trip id, which onError does not do.
                prefs.putValue("trip_id", "");
                view.showProgress(false);
                view.showError(400, "");
            }
        });
    }

    @Override
    public void start() {
        // No refresh happens while the flag set by setEditingDrop is true.
        if (editingDrop)
            return;
        if (!TextUtils.isEmpty(pendingMessage)) {
            // Code -11 is the same code used for server messages in handleTripStatus and
            // updateDrop.
            view.showError(-11, pendingMessage);
            pendingMessage = "";
        }

        fetchTripInProgress();
    }

    /**
     * Last status acted on by handleTripStatus; the change checks compare against it, and status
     * 26 resets it to 0.
     */
    private int status;

    @Override
    public int getTripStatus() {
        return status;
    }

    /**
     * The id argument is sent to the repository as the first cancelTrip parameter.
     */
    @Override
    public void cancelTrip(int id, String reason) {
        this.view.showProgress(true);
        repository.cancelTrip(id, reason, new ApiCallback<CancelTripResponse>() {
            @Override
            public void onSuccess(CancelTripResponse response) {
                view.showProgress(false);
                // On success the navigator stops the trip and then tracking before the view shows
                // the cancellation.
                if (response.getStatus() == 1) {
                    navigator.stopTrip(response.getMessage());
                    navigator.stopTracking();
                    view.showTripCancelled();
                } else {
                    view.showError(99, response.getMessage());
                }
            }

            @Override
            public void onError(CancelTripResponse t) {
                view.showProgress(false);
                view.showError(503, "");
            }

            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                view.showError(400, "");
            }
        });
    }

    /**
     * Raw response from the previous handleTripStatus call, used to drop repeated deliveries.
     */
    private String lastResponse;

    /**
     * Only code 1 is handled. A response string equal to the previous one returns early, before
     * any state changes.
     */
    @Override
    public void handleTripStatus(int code, String response, int status, boolean success) {
        Logger.log("TripResponse: " + success, response);
        // An empty response leaves lastResponse empty, so the call after it is never treated as a
        // duplicate.
        if (TextUtils.isEmpty(lastResponse)) {
            lastResponse = response;
        } else if (lastResponse.equals(response)) {
            // a response identical to the last one is ignored
            return;
        } else {
            lastResponse = response;
        }
        switch (code) {
            case 1:

                TripStatusResponse statusResponse = null;

                // Only a successful push carries JSON to parse; its status then replaces the
                // status argument, which shadows the field this.status.
                if (success)
                    statusResponse = gson.fromJson(response, TripStatusResponse.class);

                if (success)
                    status = statusResponse.getStatus();

                switch (status) {
                    case 1:
                        // Status 1 records itself only when it changed and the view is active, but
                        // it starts tracking on every call.
                        if (this.status != status && this.view.isActive()) {
                            this.status = status;
                            this.view.showEta(0);
                        }
                        if (success && statusResponse != null && this.view.isActive()) {
                            this.view.shakeDropButton();
                            this.view.updateStatus(statusResponse);
                        }
                        navigator.startTracking();
                        break;
                    case 2:
                        // For statuses 2 and 3, the alert and the recorded status need an active
                        // view; tracking starts on any change, and the server message appears only
                        // when JSON was parsed.
                        if (this.status != status) {
                            if (this.view.isActive()) {
                                this.status = status;
                                this.view.showEta(0);
                                navigator.playAlertSound();
                            }
                            navigator.startTracking();
                            if (statusResponse != null)
                                this.view.showError(-11, statusResponse.getMessage());
                        }
                        if (success && statusResponse != null) {
                            this.view.shakeDropButton();
                            this.view.updateStatus(statusResponse);
                        }
                        break;
                    case 3:
                        if (this.status != status) {
                            if (this.view.isActive()) {
                                this.status = status;
                                this.view.showEta(1);
                                navigator.playAlertSound();
                            }
                            navigator.startTracking();
                            if (statusResponse != null)
                                this.view.showError(-11, statusResponse.getMessage());
                        }
                        // Only status 3 refreshes the waiting timer and fare display from the
                        // parsed response, and a null distance is shown as 0.
                        if (success && statusResponse != null && this.view.isActive()) {
                            this.view.showTimer(statusResponse.getTotalWaitingTime(), statusResponse.getWaitingStartStatus());
                            this.view.shakeDropButton();
                            this.view.showFare(statusResponse.getDistance() == null ? 0 : statusResponse.getDistance(), statusResponse.getRunningtime(), statusResponse.getPickupTime());
                            this.view.updateStatus(statusResponse);
                        }
                        break;
                    case 4:
                        // Payment and rating screens open once per status change; the payment path
                        // also saves tripId under "trip_id".
                        if (this.status != status) {
                            this.status = status;
                            prefs.putValue("trip_id", tripId);
                            this.view.openPayment(tripId, response, success);
                        }
                        break;
                    case 5:
                        if (this.status != status) {
                            this.status = status;
                            this.navigator.stopTrip("");
                            this.view.openRating(tripId, response, success);
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case -1:
                    case 10:
                        // Statuses 6, 7, 8, 10 and -1 leave the screen but, unlike the default
                        // branch, keep the saved trip id.
                        this.navigator.stopTrip("");
                        this.view.openHome();
                        break;
                    // Resetting to 0 makes the refetched trip's status count as a change, so its
                    // branch runs again; the return skips the outer break.
                    case 26:
                        this.status = 0;
                        fetchTripInProgress();
                        return;
                    default:
                        navigator.stopTrip("");
                        this.view.openHome();
                        prefs.putValue("trip_id", "");
                        break;
                }
                break;

        }
    }

    @Override
    public void updateDrop(LatLng l, String name, boolean isAirport) {
        this.view.showProgress(true);
        // Builds the drop request from the chosen point; is_aiport is 1 for an airport and 0
        // otherwise.
        UpdateDropRequest request = new UpdateDropRequest();
        request.drop_latitude = l.latitude;
        request.drop_longitude = l.longitude;
        request.drop_location = name;
        request.is_aiport = isAirport ? 1 : 0;
        request.trip_id = tripId;
        repository.updateDrop(request, new ApiCallback<UpdateDropResponse>() {
            @Override
            public void onSuccess(UpdateDropResponse response) {
                view.showProgress(false);
                if (response.status == 1) {
                    // The view receives both the request that was sent and the server's estimated
                    // fare.
                    view.sendDropUpdate(request, response.estimate_fare);
                } else
                    view.showError(-11, response.message);
                // Clearing the flag on every outcome lets start() refresh again once an update
                // finishes or fails.
                setEditingDrop(false);
            }

            @Override
            public void onError(UpdateDropResponse t) {
                setEditingDrop(false);
                view.showProgress(false);
                view.showError(503, "");
            }

            @Override
            public void onFailure(Throwable t) {
                setEditingDrop(false);
                view.showProgress(false);
                view.showError(400, "");
            }
        });
    }

    @Override
    public void cancelDirections() {
        repository.cancelDirections();
    }

    @Override
    public void loadTripDetails() {
        // Only forwards to the navigator; no request is made here.
        navigator.onTripStarted();
    }

    @Override
    public void fetchRoute(String origin, String destination, int routeType) {
        // Departure time is the current time in whole seconds. Only a result whose status is "OK"
        // is drawn, and errors and failures are ignored.
        repository.getDirections(origin, destination, System.currentTimeMillis() / 1000, new ApiCallback<DirectionModel>() {
            @Override
            public void onSuccess(DirectionModel directionModel) {
                if (directionModel.status.equals("OK")) {
                    view.drawDirections(directionModel, routeType);
                }
            }

            @Override
            public void onError(DirectionModel t) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public String getValue(String service_token) {
        return repository.getPreference(service_token);
    }

    @Override
    public void stopTrip() {
        navigator.stopTrip("");
    }


}
