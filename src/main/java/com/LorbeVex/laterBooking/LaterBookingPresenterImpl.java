/*
 * Drives a booking screen: it holds the booking detail, sends cancel and status requests through
 * LaterBookingRemote, and turns their results into calls on LaterBookingView. Live trip status
 * comes over a socket. subscribeTripStatus registers a listener that wraps each event in a
 * Message, and StatusHandler passes it to handleStatusUpdate on the handler's thread, which opens
 * the trip in progress, shows an error or shows a message. The listener is added only from the
 * default branch of the loadTripDetail response, and release stops the socket. Trip ids that lead
 * to the in-progress screen are first saved through remote.saveTripId.
 */
package com.LorbeVex.laterBooking;

import android.os.Handler;
import android.os.Message;

import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.laterBooking.remote.LaterBookingRemote;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.tripinprogress.model.data.TripInProgressResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.SocketConnection;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class LaterBookingPresenterImpl implements LaterBookingPresenter
{
    private LaterBookingRemote remote;
    private LaterBookingView view;
    /**
     * Socket connection shared by subscribeTripStatus, handleStatusUpdate and release; the
     * listener removed in handleStatusUpdate is the one added in subscribeTripStatus.
     */
    private SocketConnection poller;
    /**
     * Handler bound to the thread that constructs the presenter; socket events are posted here so
     * that view calls run on that thread rather than on the thread that runs the socket listener.
     */
    private Handler handler;
    /**
     * Booking on screen; starts as the constructor argument and is replaced by onTripUpdated after
     * a successful fetch.
     */
    private BookResponse.Detail detail;
    /**
     * Trip id from the last status event with status 1, 2 or 3; empty until one arrives.
     */
    private String tripId = "";
    /**
     * Set by loadTripDetail before its request; the default branch of that response subscribes
     * only while it is true.
     */
    private boolean driverCancelPending = false;

    LaterBookingPresenterImpl(LaterBookingRemote remote, LaterBookingView view, BookResponse.Detail detail)
    {
        this.remote = remote;
        this.view = view;
        view.setPresenter(this);
        this.detail = detail;
        handler = new StatusHandler(this);
        // The handler is created first because SocketConnection is built around it.
        poller = new SocketConnection(handler);
    }

    @Override
    public void start()
    {
    }

    private void subscribeTripStatus()
    {

        // Removes an earlier listener for the same event before a new one is added below; the
        // removal is skipped while no socket exists.
        if (poller.isMonitored("update_trip_status") && poller.getSocket() != null)
            poller.removeListener("update_trip_status");


        // Connects with the stored passenger id before the listener is added.
        poller.connect(remote.getPassengerId());
        poller.addListener("update_trip_status", new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // Only the first event argument is forwarded, and StatusHandler casts it to
                // JSONObject, so the payload must be one; what = 1 is the only code StatusHandler
                // hands to handleStatusUpdate.
                Message msg = new Message();
                msg.obj = args[0];
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public BookResponse.Detail getBookingDetail()
    {
        return detail;
    }

    @Override
    public String getPreference(String key)
    {
        return remote.getString(key);
    }

    /**
     * Returns a stored preference chosen by type through getStatusLabel: 1, 2 and 3 map to fixed
     * keys and any other type to an empty string.
     */
    @Override
    public String getModelsJson(int type)
    {
        return remote.getStatusLabel(type);
    }

    @Override
    public void cancelTrip(int id)
    {

        // Every callback path below hides the loading state again.
        view.showLoading(true);
        remote.cancelTrip(id, new ApiCallback<CancelTripResponse>()
        {
            // Failure and error responses only hide loading; no message is shown.
            @Override
            public void onFailure(Throwable throwable)
            {
                view.showLoading(false);
            }

            @Override
            public void onError(CancelTripResponse cancelTripResponse)
            {
                view.showLoading(false);
            }

            @Override
            public void onSuccess(CancelTripResponse response)
            {
                view.showLoading(false);
                // Status 3 saves the id and opens the trip in progress; 1 shows error -16 and
                // every other status error -11, both with the server message, e.g. status 0 gives
                // -11.
                if (response.status == 3)
                {
                    remote.saveTripId(String.valueOf(id));
                    view.showTripInProgress(String.valueOf(id));
                } else if (response.status == 1)
                {
                    view.showError(-16, response.message);
                } else
                {
                    view.showError(-11, response.message);
                }
            }
        });
    }

    /**
     * Stops the socket connection.
     */
    @Override
    public void release()
    {
        // Queued handler messages are left in place, so one already posted may still reach
        // handleStatusUpdate, which then checks view.isActive().
        if (poller != null)
            poller.stop();
    }

    @Override
    public void loadTripDetail(int id)
    {
        // Set before the request so that the default branch of the response subscribes to trip
        // status.
        driverCancelPending = true;
        remote.cancelDriver(id, new ApiCallback<CancelDriverResponse>()
        {
            // Failure and error responses are ignored: no loading state was shown and no
            // subscription starts.
            @Override
            public void onFailure(Throwable throwable)
            {

            }

            @Override
            public void onError(CancelDriverResponse cancelDriverResponse)
            {

            }

            @Override
            public void onSuccess(CancelDriverResponse response)
            {
                // Status -1 and 3 show error -16; 2 saves the id and opens the trip in progress;
                // any other status, e.g. 0 or 1, starts listening for status events on the socket.
                switch (response.status)
                {
                    case -1:
                    case 3:
                        view.showError(-16, response.message);
                        break;

                    case 2:
                        remote.saveTripId(String.valueOf(id));
                        view.showTripInProgress(String.valueOf(id));
                        break;

                    // Continue Subscribing to trip status
                    default:
                        if (driverCancelPending)
                            subscribeTripStatus();
                }
            }
        });
    }

    @Override
    public void onTripUpdated(int id)
    {
        view.showLoading(true);
        remote.fetchTripInProgress(id, new ApiCallback<TripInProgressResponse>()
        {
            // A transport failure maps to code 400 and an unsuccessful or empty HTTP response to
            // 503, both with an empty message.
            @Override
            public void onFailure(Throwable throwable) {
                view.showLoading(false);
                view.showError(400, "");
            }

            @Override
            public void onError(TripInProgressResponse tripInProgressResponse) {
                view.showLoading(false);
                view.showError(503, "");
            }

            @Override
            public void onSuccess(TripInProgressResponse tripInProgressResponse)
            {
                view.showLoading(false);
                if (tripInProgressResponse.getStatus() == 1)
                {
                    // Builds a new Detail from the fetched trip rather than editing the stored
                    // one, and swaps it in only at the end.
                    BookResponse.Detail detail = new BookResponse.Detail();
                    detail.passengerTripId = tripInProgressResponse.detail.get_id();
                    detail.showTime = tripInProgressResponse.detail.getPickuptime();
                    detail.modelId = tripInProgressResponse.detail.getTaxi_modelid();
                    detail.pickUp = tripInProgressResponse.detail.getCurrent_location();
                    // Each coordinate is parsed only when AppUtils.isNonZero accepts its string;
                    // otherwise that axis is 0, so a trip with a latitude but no longitude becomes
                    // (lat, 0).
                    detail.pickUpLat = new LatLng(
                            AppUtils.isNonZero(tripInProgressResponse.detail.getPickup_latitude()) ?
                                    Double.parseDouble(tripInProgressResponse.detail.getPickup_latitude()) : 0,
                            AppUtils.isNonZero(tripInProgressResponse.detail.getPickup_longitude()) ?
                                    Double.parseDouble(tripInProgressResponse.detail.getPickup_longitude()) : 0);
                    detail.drop = tripInProgressResponse.detail.getDrop_location();
                    detail.message = tripInProgressResponse.detail.getTravel_msg();
                    detail.notes = tripInProgressResponse.detail.getNotes_driver();
                    detail.approx_fare = tripInProgressResponse.detail.getApprox_fare();
                    detail.surge_price_percentage = String.valueOf(tripInProgressResponse.detail.getSurge_price_percentage());
                    detail.dropLat = new LatLng(
                            AppUtils.isNonZero(tripInProgressResponse.detail.getDrop_latitude()) ?
                                    Double.parseDouble(tripInProgressResponse.detail.getDrop_latitude()) : 0,
                            AppUtils.isNonZero(tripInProgressResponse.detail.getDrop_longitude()) ?
                                    Double.parseDouble(tripInProgressResponse.detail.getDrop_longitude()) : 0);
                    // From here on, getBookingDetail returns the fetched booking.
                    LaterBookingPresenterImpl.this.detail = detail;
                    view.showBooking(detail);
                } else
                    {
                        // Any status other than 1 reports 503 with the server's message.
                        view.showError(503, tripInProgressResponse.getMessage());
                    }
            }
        });
    }

    private void handleStatusUpdate(JSONObject object)
    {
        // Events are dropped when the payload is null or the view reports inactive; nothing is
        // kept for later.
        if (object != null && view.isActive())
        {
            Logger.log(SocketConnection.class.getCanonicalName(), object.toString());
            try
            {
                // A missing status or other key throws JSONException, which is only printed.
                switch (object.getInt("status"))
                {
                    case 1:
                    case 2:
                    case 3:
                        // Statuses 1 to 3 remove the listener before reading trip_id, so a payload
                        // without trip_id still stops listening but opens nothing.
                        poller.removeListener("update_trip_status");
                        tripId = object.getString("trip_id");
                        remote.saveTripId(String.valueOf(tripId));
                        view.showTripInProgress(tripId);
                        break;

                    // -1 and 4 to 10 show error -16 with the server message, then stop listening.
                    case -1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        view.showError(-16,
                                object.getString("message"));
                        poller.removeListener("update_trip_status");
                        break;

                    // Status 25 only shows travel_msg and keeps the listener, so later events
                    // still arrive; any status not listed is ignored.
                    case 25:
                        view.showMessage(object.getString("travel_msg"));

                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the presenter; through the weak reference the
     * presenter can be collected while messages are pending, and those messages are then dropped.
     */
    private static class StatusHandler extends Handler
    {
        private WeakReference<LaterBookingPresenterImpl> presenterRef;
        /**
         * Most recent status payload; written just before it is handed to the presenter.
         */
        private JSONObject lastStatus;

        StatusHandler(LaterBookingPresenterImpl presenter)
        {
            presenterRef = new WeakReference<>(presenter);
            new Gson();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Only what = 1 is treated as a status event; other messages go to the default Handler
            // behaviour.
            if (msg.what == 1)
            {
                lastStatus = (JSONObject) msg.obj;
                if (presenterRef.get() != null)
                    presenterRef.get().handleStatusUpdate(lastStatus);
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
