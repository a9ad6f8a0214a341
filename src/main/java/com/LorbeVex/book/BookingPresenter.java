/*
 * Drives the booking screen. It keeps the pickup, drop and trip fields, turns view actions into
 * BookingApi calls and pushes the results back into BookView. Nearest-driver data comes over a
 * socket: pollNearestDriver emits a request and re-posts itself on mainHandler every
 * nearestDriverInterval while polling is active. ResponseHandler parses the socket replies and
 * calls handleNearestDriverResponse or handleTripStatus on the handler's thread, and driver map
 * markers are diffed against each reply by driver id. start() sets both intervals, so polling
 * begun before it runs uses a delay of 0. A successful booking subscribes to trip status events,
 * which end by reporting a result to the view.
 */
package com.LorbeVex.book;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.LorbeVex.book.model.data.BookRequestModel;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.book.model.data.ConfirmCarModel;
import com.LorbeVex.book.model.data.LaterResponse;
import com.LorbeVex.book.model.data.NearestDriverListResponse;
import com.LorbeVex.book.model.data.PaymentDetailResponse;
import com.LorbeVex.book.model.data.TimeStateData;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.SocketConnection;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.utils.googleApi.model.DistanceMatrixResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter implementation for booking screen
 */
public class BookingPresenter implements BookPresenter {

    // Domain dependencies
    private final BookingApi api;
    /**
     * Created in the constructor around mainHandler; its listeners turn socket events into
     * messages on that handler.
     */
    private final SocketConnection socket;
    private final BookView view;
    private final BookingListener listener;
    //Handlers
    private final Handler mainHandler;
    // Map markers for nearest drivers
    private final SparseArray<Marker> driverMarkers;
    // Parameters for nearest driver API
    private final JSONObject nearestDriverParams;
    // Time-related variables
    private Date bookLaterDate;
    // Time state for booking
    private TimeStateData timeState;
    /**
     * Time string in yyyy-MM-dd HH:mm:ss, first taken from the device clock, then replaced by
     * currentTime from nearest-driver and later-booking replies; fetchDirections uses it as the
     * departure time.
     */
    private String bookingTime;
    /**
     * Address from the first successful reverse lookup in updateLocation; it is set only while
     * empty, so later lookups do not change it.
     */
    private String originAddress;
    // Additional booking info
    private String pickupPlace = "", dropPlace = "", tripId, notes = "", flightNumber = "", signPlate = "";
    /**
     * driverLatLng is whatever setDriverLatLng last stored; fetchLaterBookingInfo falls back to
     * it, and resetBookingState writes it back into pickup or drop.
     */
    private LatLng pickupLatLng, dropLatLng, driverLatLng;
    /**
     * getIntAt returns these by index: 1 motorModel, 2 addressType, 3 fareCalcType, 4
     * bookingOption. addressType 1 selects pickup and 2 selects drop; estimatedMinutes goes out as
     * minutes with every nearest-driver emit.
     */
    private int motorModel = 0, addressType = 1, fareCalcType = 2, bookingOption = 0, estimatedMinutes = 0;
    /**
     * Created anew on each scheduleDirectionTimeout call with unequal intervals, so it stays null
     * until the first such call.
     */
    private Handler directionHandler;
    /**
     * Both in milliseconds, set by start() from settings stored in seconds, with 7000 when a
     * setting is 0.
     */
    private long directionInterval, nearestDriverInterval;
    // Flags
    private boolean nearestPollingActive = false, driverCancelPending = false, directionRequested = false;
    /**
     * Re-posted by pollNearestDriver while nearestPollingActive is true; resetBooking clears that
     * flag and removes any pending post.
     */
    private final Runnable nearestDriverPoll = new Runnable() {
        @Override
        public void run() {
            pollNearestDriver();
        }
    };

    // Allows the next direction request once the interval has passed
    private final Runnable directionTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.trace("nearest_driver", "Direction: True");
            // Lets the next nearest-driver reply send one distance request;
            // handleNearestDriverResponse sets it false again when it does.
            directionRequested = true;
            directionHandler.removeCallbacks(this);
        }
    };

    // Distance Matrix Callback
    private final ApiCallback<DistanceMatrixResponse> distanceMatrixCallback = new ApiCallback<DistanceMatrixResponse>() {
        @Override
        public void onFailure(Throwable t) {
            setDefaultEta();
        }

        @Override
        public void onError(DistanceMatrixResponse result) {
            setDefaultEta();
        }

        @Override
        public void onSuccess(DistanceMatrixResponse result) {
            try {
                if (result.rows.size() > 0) {
                    DistanceMatrixResponse.DistanceElement element = result.rows.get(0).elements.get(0);
                    // The duration is in seconds; TimeUnit.toMinutes truncates, so 754 seconds
                    // gives 12 minutes.
                    long duration = element.duration.value.intValue();
                    int min = Math.round(TimeUnit.SECONDS.toMinutes(duration));
                    // Shows at least 1 and only values under 30: 20 seconds truncates to 0 and
                    // shows 1, while 1800 seconds gives 30 and falls back to the default of 30.
                    if (min < 30) view.setEta(String.valueOf(min > 0 ? min : 1));
                    else setDefaultEta();
                } else setDefaultEta();
            } catch (Exception e) {
                // A row with no elements or a null duration throws above and also ends with the
                // default ETA.
                setDefaultEta();
            }
        }
    };

    /**
     * Constructor injects dependencies
     *
     * @param api Booking API service
     * @param view Booking view
     * @param listener Booking listener
     */
    BookingPresenter(BookingApi api,
                     BookView view,
                     BookingListener listener) {
        this.api = api;
        this.view = view;
        this.view.setPresenter(this);

        // Initialize time state
        this.timeState = new TimeStateData();
        // Type 1 makes requestBooking send now_after 0 and makes setShowTime use getDateMillSec.
        timeState.setSelectedType(1);

        this.listener = listener;
        this.driverMarkers = new SparseArray<>();
        this.nearestDriverParams = new JSONObject();

        // Set current booking time to now
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Seeds bookingTime and bookLaterDate from the device clock, so isBookLaterWithin and
        // fetchDirections have a base before any server time arrives.
        setCurrentTime(now);
        // Attach main handler for socket and polling
        this.mainHandler = new ResponseHandler(this);
        // ResponseHandler uses the no-argument Handler constructor, so it is bound to the looper
        // of the thread that runs this constructor, and socket messages are handled on that
        // thread.
        this.socket = new SocketConnection(mainHandler);
    }

    /**
     * Schedules a one-time direction request if intervals differ.
     */
    private void scheduleDirectionTimeout() {
        // With unequal intervals, directionRequested turns true again after directionInterval ms.
        // With equal ones no timeout is posted, and it stays false until startPollingForMotor sets
        // it.
        if (nearestDriverInterval != directionInterval) {
            directionHandler = new Handler();
            directionHandler.postDelayed(directionTimeout, directionInterval);
        } else if (directionHandler != null) {
            directionHandler.removeCallbacks(directionTimeout);
        }
    }

    /**
     * Handles polling for nearest drivers.
     */
    private void pollNearestDriver() {
        // With no socket, or with the emit listener removed by resetBooking, this connects and
        // registers the emit listener. In both cases the emit below goes through getSocket().
        if (socket.getSocket() == null || !socket.getSocket().hasListeners("nearest_driver_emit")) {
            socket.connect(api.getPassengerId());
            socket.addListener("nearest_driver_emit", (Object... args) -> {
                // The listener runs outside the handler's thread, so its first argument is wrapped
                // as a what=6 message for ResponseHandler to parse.
                Message msg = new Message();
                msg.obj = args[0];
                msg.what = 6;
                mainHandler.sendMessage(msg);
            });
        }

        try {
            // Precondition: pickupLatLng must be set, since its fields are read directly.
            nearestDriverParams.put("latitude", pickupLatLng.latitude);
            nearestDriverParams.put("longitude", pickupLatLng.longitude);
            // Drop keys are added only when a drop point exists.
            if (dropLatLng != null) {
                nearestDriverParams.put("drop_lat", dropLatLng.latitude);
                nearestDriverParams.put("drop_lng", dropLatLng.longitude);
            }
            nearestDriverParams.put("version_no", "2");
            nearestDriverParams.put("motor_model", motorModel);
            nearestDriverParams.put("passenger_id", api.getPassengerId());
            nearestDriverParams.put("minutes", estimatedMinutes);
            Logger.trace("nearest_driver", nearestDriverParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply does not come back through this call; it arrives on the nearest_driver_emit
        // listener registered above.
        socket.getSocket().emit("nearest_driver", nearestDriverParams);

        if (mainHandler != null) {
            // Polling repeats only while nearestPollingActive is true. Removing before posting
            // leaves a single pending poll, so repeated calls do not stack timers.
            if (nearestPollingActive) {
                mainHandler.removeCallbacks(nearestDriverPoll);
                Logger.trace("nearest_driver", "postDelayed");
                mainHandler.postDelayed(nearestDriverPoll, nearestDriverInterval);
            } else {
                mainHandler.removeCallbacks(nearestDriverPoll);
            }
        }
    }

    private void handleNearestDriverResponse(NearestDriverListResponse response) {
        // Replies that arrive while the view is inactive are dropped without touching markers or
        // ETA.
        if (!view.isActive()) return;

        view.showProgress(false);

        if (response.status == 1) {
            // Server time from the reply replaces bookingTime and bookLaterDate.
            if (response.currentTime != null) setCurrentTime(response.currentTime);

            // Markers are synced with the full driver list before the ETA target is chosen below.
            updateDriverMarkers(response.driverHistory);

            if (response.driverHistory != null && response.driverHistory.size() > 0) {
                List<Double> distances = new ArrayList<>();
                HashMap<Double, NearestDriverListResponse.Detail> driverMap = new HashMap<>();

                // Collects, by distance, drivers not flagged nearestDriver and stops at the first
                // flagged one, so drivers after it are not collected.
                for (NearestDriverListResponse.Detail driver : response.driverHistory) {
                    if (driver.nearestDriver != 1) {
                        distances.add(driver.distanceMiles);
                        // Drivers with equal distanceMiles share one key, and the later driver
                        // replaces the earlier one.
                        driverMap.put(driver.distanceMiles, driver);
                        continue;
                    }

                    // A flagged driver gets the distance request when one is allowed. Clearing
                    // directionRequested here keeps the sorted-list step below from sending a
                    // second request for the same reply.
                    if (directionRequested) {
                        directionRequested = false;
                        scheduleDirectionTimeout();
                        requestDistance(
                                pickupLatLng.latitude + "," + pickupLatLng.longitude,
                                driver.latitude + "," + driver.longitude,
                                distanceMatrixCallback
                        );
                    }
                    break;
                }

                if (distances.size() > 0) {
                    // Ascending sort puts the shortest first: distances 2.4, 0.8 and 1.5 pick the
                    // driver at 0.8.
                    Collections.sort(distances);
                    NearestDriverListResponse.Detail nearest = driverMap.get(distances.get(0));
                    if (directionRequested) {
                        directionRequested = false;
                        scheduleDirectionTimeout();
                        requestDistance(
                                pickupLatLng.latitude + "," + pickupLatLng.longitude,
                                nearest.latitude + "," + nearest.longitude,
                                distanceMatrixCallback
                        );
                    }
                }

            } else {
                // An empty driver list shows the default 30-minute ETA.
                setDefaultEta();
            }

        } else {
            // Any status other than 1 resets the ETA and removes every marker.
            setDefaultEta();
            updateDriverMarkers(null);
        }

        if (response.modelInfos != null && view != null) {
            view.setNearbyDrivers(response.modelInfos);
        }

        if (view != null) {
            // The view's model list is refreshed after every reply that passes the isActive check,
            // whatever its status.
            view.notifyModelsChanged();
        }
    }

    /**
     * Adds a map marker for a driver.
     */
    private void addDriverMarker(NearestDriverListResponse.Detail driver) {
        // Drivers whose coordinates AppUtils.isPositive rejects get no marker and are not put in
        // driverMarkers.
        if (!AppUtils.isPositive(driver.latitude) || !AppUtils.isPositive(driver.longitude)) return;
        try {
            double lat = driver.latitude;
            double lng = driver.longitude;
            Bitmap icon = view.getCarBitmap(driver.id);
            // With no bitmap for the driver's id, no marker is made; a later reply tries again
            // because the id is still absent from driverMarkers.
            if (icon == null) return;
            Marker marker = view.addCarMarker(new LatLng(lat, lng), driver.bearing, icon);
            marker.setTitle(driver.name + "(" + driver.driverId + ")");
            // Markers are keyed by driverId, which updateDriverMarkers uses to move, keep or
            // remove them.
            driverMarkers.put(driver.driverId, marker);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Handles fallback address based on current addressType.
     */
    private void fallbackAddress() {
        // Uses the raw coordinates as the address text, for example "(12.5,77.6)"; any addressType
        // other than 1 uses the drop point.
        LatLng target = (addressType == 1) ? pickupLatLng : dropLatLng;
        if (target != null) {
            setLocationAddress(target, "(" + target.latitude + "," + target.longitude + ")", addressType);
        }
    }

    /**
     * Sets the display time for a booking detail based on time state.
     */
    private void setShowTime(BookResponse.Detail detail) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm aaa", Locale.US);
        Date date = new Date();
        long time;
        // Type 3 uses the hourly date, type 4 the airport date and every other type the regular
        // date, the same choice requestBooking makes for pickup_time.
        if (timeState.getSelectedType() == 3) {
            time = timeState.getDateHourlyMilSec();
        } else if (timeState.getSelectedType() == 4) {
            time = timeState.getDataAirportSec();
        } else {
            time = timeState.getDateMillSec();
        }
        date.setTime(time);
        // hh with aaa gives a 12-hour clock with an AM/PM marker, in US English.
        detail.showTime = sdf.format(date);
    }

    /**
     * Subscribes to socket updates for trip status.
     */
    private void subscribeTripStatus() {
        // Removing the existing listener first keeps a repeated subscribe from registering it
        // twice and handling each status twice.
        if (socket.isMonitored("update_trip_status")) {
            if (socket.getSocket() != null) socket.removeListener("update_trip_status");
        }

        socket.connect(api.getPassengerId());
        socket.addListener("update_trip_status", (Object... args) -> {
            Message msg = new Message();
            msg.obj = args[0];
            // what=1 routes the event to handleTripStatus in ResponseHandler.
            msg.what = 1;
            mainHandler.sendMessage(msg);
        });
    }

    /**
     * Updates current booking time state from a time string.
     */
    private void setCurrentTime(String currentTime) {
        bookingTime = currentTime;
        // bookLaterDate is created once and then updated in place.
        if (null == bookLaterDate) bookLaterDate = new Date();
        // Parsed with yyyy-MM-dd HH:mm:ss; an unparsable string gives 0, which puts bookLaterDate
        // at the epoch.
        bookLaterDate.setTime(parseDateToMillis(bookingTime, 1));
    }

    /**
     * Handles trip status socket responses.
     */
    private void handleTripStatus(JSONObject jsonObject) {
        // Ignored while the view is inactive, but the listener stays registered, so a later status
        // can still be handled.
        if (jsonObject == null || !view.isActive()) return;
        Logger.info(SocketConnection.class.getCanonicalName(), jsonObject.toString());
        try {
            int status = jsonObject.getInt("status");
            // A status not listed below is ignored, and the listener stays registered.
            switch (status) {
                case 1:
                case 2:
                case 3:
                    socket.removeListener("update_trip_status");
                    // A trip id kept from the booking reply wins over the one in the event.
                    if (TextUtils.isEmpty(tripId))
                        tripId = jsonObject.getString("trip_id");
                    Intent data = new Intent();
                    data.putExtra("trip_id", tripId);
                    // Statuses 1 to 3 end the subscription and report RESULT_OK under request code
                    // 456 with the trip id.
                    view.onActivityResult(456, Activity.RESULT_OK, data);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case -1:
                    // These statuses show the server message, end the subscription and report
                    // request code 124 with no data.
                    view.showErrorDialog(-11, jsonObject.getString("message"));
                    socket.removeListener("update_trip_status");
                    view.onActivityResult(124, Activity.RESULT_OK, null);
                    break;
                case 25:
                    // Status 25 only updates the later-booking message and keeps listening.
                    view.setLaterMessage(jsonObject.getString("travel_msg"));
                    break;
            }
        } catch (JSONException e) {
            // A missing key such as trip_id or message lands here after any earlier steps of that
            // case have already run.
            e.printStackTrace();
        }
    }

    /**
     * Updates markers on the map for nearest drivers.
     */
    private synchronized void updateDriverMarkers(List<NearestDriverListResponse.Detail> drivers) {
        // A null list, or an empty list while markers exist, clears every marker. An empty list
        // with no markers falls through and adds nothing.
        if (drivers == null || (driverMarkers.size() > 0 && drivers.size() == 0)) {
            // Clear all markers if no drivers
            for (int i = 0, size = driverMarkers.size(); i < size; i++) {
                int id = driverMarkers.keyAt(i);
                driverMarkers.get(id).remove();
            }
            driverMarkers.clear();
            return;
        }

        // With no markers yet, every driver is added without diffing.
        if (driverMarkers.size() == 0) {
            for (NearestDriverListResponse.Detail driver : drivers) addDriverMarker(driver);
        } else {
            // removeIds starts as every known id; each id seen in the reply is struck off, and the
            // ids that remain are removed.
            List<Integer> removeIds = new ArrayList<>();
            for (int i = 0, size = driverMarkers.size(); i < size; i++)
                removeIds.add(driverMarkers.keyAt(i));

            for (NearestDriverListResponse.Detail driver : drivers) {
                Marker marker = driverMarkers.get(driver.driverId);
                if (null != marker) {
                    // A driver whose coordinates are rejected keeps its marker where it was, but
                    // still counts as present.
                    if (AppUtils.isPositive(driver.latitude) && AppUtils.isPositive(driver.longitude))
                        view.moveCarMarker(marker, new LatLng(driver.latitude, driver.longitude), driver.bearing);
                    // The cast makes List.remove take the object rather than an index; without it,
                    // driverId 7 would remove the eighth entry.
                    removeIds.remove((Integer) driver.driverId);
                } else addDriverMarker(driver);
            }

            // Example: markers for ids 5 and 7 and a reply with 7 and 9 move 7, add 9 and remove
            // 5.
            for (Integer id : removeIds) {
                view.removeCarMarker(driverMarkers.get(id));
                driverMarkers.remove(id);
            }
            removeIds.clear();
        }
    }

    /**
     * Parses a formatted date string into milliseconds given a format type.
     */
    private long parseDateToMillis(String dateStr, int type) {
        try {
            // A new parser per call, because a SimpleDateFormat instance holds parse state and is
            // not thread-safe.
            SimpleDateFormat parser = new SimpleDateFormat(getDateFormatPattern(type), Locale.UK);
            return parser.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a null string, returns 0, the epoch, instead of
            // throwing.
            return 0;
        }
    }

    /**
     * Returns the date/time format string for the given type.
     */
    private String getDateFormatPattern(int type) {
        // Type 2 is time only and type 3 is date only; any other type, including 1, is full date
        // and time.
        switch (type) {
            case 2:
                return "HH:mm:ss";
            case 3:
                return "yyyy-MM-dd";
            default:
                return "yyyy-MM-dd HH:mm:ss";
        }
    }

    /**
     * Sets a default ETA of 30 minutes on the view.
     */
    private void setDefaultEta() {
        view.setEta(String.valueOf(30));
    }

    /**
     * Calculates a trip fare from a distance and rate values.
     *
     * Below the short limit the base fare applies; above the long limit the long rate is used,
     * otherwise the regular rate. The result never goes below the base fare.
     */
    @Override
    public double calculateFare(float distanceMiles,
                                float limitShort,
                                float baseFare,
                                float limitLong,
                                float rateUnder,
                                float rateMid,
                                float rateOver) {
        double rate;
        // Example with limitShort 2, limitLong 10, baseFare 8 and rateUnder 1.5: 1 mile returns 8,
        // 5 miles gives 7.5, raised to 8, and 6 miles gives 9.
        if (distanceMiles < limitShort) {
            return baseFare;
        } else if (distanceMiles > limitLong) {
            // Past limitLong the whole distance is charged at rateOver, not only the part above
            // the limit.
            rate = distanceMiles * rateOver;
        } else {
            rate = distanceMiles * rateUnder;
        }
        return Math.max(rate, baseFare);
    }

    /**
     * Fetches current estimated trip ETA via API call.
     * Returns false if there is no drop location.
     */
    @Override
    public boolean refreshTripEta() {
        // The drop point and its address must both be set; otherwise no request is made and the
        // view is left as it is.
        if (!hasDropLocation()) return false;
        view.showProgress(true);
        requestDistance(
                pickupLatLng.latitude + "," + pickupLatLng.longitude,
                dropLatLng.latitude + "," + dropLatLng.longitude,
                new ApiCallback<DistanceMatrixResponse>() {
                    @Override
                    public void onFailure(Throwable t) {
                        view.showProgress(false);
                        // "--" with zeros is the placeholder shown when no duration is available.
                        view.showConfirmCars("--", 0L, 0, null);
                    }
                    @Override
                    public void onError(DistanceMatrixResponse result) {
                        view.showProgress(false);
                        view.showConfirmCars("--", 0L, 0, null);
                    }
                    @Override
                    public void onSuccess(DistanceMatrixResponse result) {
                        view.showProgress(false);
                        // A status other than OK only hides progress, and showConfirmCars is not
                        // called.
                        if (result.status.equalsIgnoreCase("OK")) {
                            if (result.rows.size() > 0) {
                                DistanceMatrixResponse.DistanceElement element = result.rows.get(0).elements.get(0);
                                try {
                                    DirectionModel.Distance duration = element.duration;
                                    DirectionModel.Distance distance = element.distance;
                                    // Passes the readable duration text, the duration in seconds
                                    // and the raw distance value.
                                    view.showConfirmCars(duration.text, duration.value.intValue(), distance.value, null);
                                } catch (Exception e) {
                                    view.showConfirmCars("--", 0L, 0, null);
                                }
                            } else view.showConfirmCars("--", 0L, 0, null);
                        }
                    }
                });
        return true;
    }

    @Override
    public TimeStateData getTimeState() { return timeState; }

    @Override
    public void retryLocation() { view.getLocationAndShow(); }

    @Override
    public void setAddressType(int type) { addressType = type; }

    @Override
    public LatLng getLatLngAt(int latLngType) {
        // 1 is pickup, 2 is drop and any other value is the driver position.
        switch (latLngType) {
            case 1: return pickupLatLng;
            case 2: return dropLatLng;
            default: return driverLatLng;
        }
    }

    @Override
    public String getStringAt(int fieldId) {
        switch (fieldId) {
            case 9: return pickupPlace;
            case 10: return dropPlace;
            case 11: return tripId;
            case 12: return notes;
            case 13: return originAddress;
            case 14: return bookingTime;
            case 15: return flightNumber;
            case 16: return signPlate;
            // Ids outside 9 to 16 come from the API's saved info, for example id 3, which
            // fetchLaterBookingInfo treats as a trip id.
            default: return api.getSavedInfo(fieldId);
        }
    }

    @Override
    public String getStoredString(String key) { return api.getString(key); }

    @Override
    public int getStoredInt(String key) { return api.getInt(key); }

    @Override
    public void storeString(String key, String value) { api.putString(key, value); }

    @Override
    public void setBookingType(int type) { view.setBookingType(type); }

    @Override
    public void releaseSocket() { if (socket != null) socket.stop(); }

    @Override
    public void setLocationAddress(LatLng latLng, String address, int type) {
        // Types other than 1 and 2 still update the view text and map but store nothing.
        if (type == 1) {
            pickupLatLng = latLng;
            pickupPlace = address;
        } else if (type == 2) {
            dropLatLng = latLng;
            dropPlace = address;
        }
        view.setAddressText(address, type);
        view.onMapLocation(latLng, type);
    }

    @Override
    public int getIntAt(int modeType) {
        switch (modeType) {
            case 1: return motorModel;
            case 2: return addressType;
            case 3: return fareCalcType;
            case 4: return bookingOption;
            default: return 0;
        }
    }

    @Override
    public void setDriverLatLng(LatLng latLng) { driverLatLng = latLng; }

    @Override
    public synchronized void updateLocation(LatLng location) {
        // A null location is ignored, so resetBookingState with no driver position makes no
        // lookup.
        if (null == location) return;
        // addressType chooses which point moves; any other value stores nothing, but the address
        // lookup still runs.
        switch (addressType) {
            case 1: pickupLatLng = location; break;
            case 2: dropLatLng = location; break;
        }
        // The callback receives a string array, and its first entry is used as the address text.
        api.fetchNearbyDrivers(new ApiCallback<String[]>() {
            @Override
            public void onFailure(Throwable t) { fallbackAddress(); }
            @Override
            public void onError(String[] result) {
                // An empty array on error leaves the address unchanged.
                if (result.length > 0) {
                    if (!TextUtils.isEmpty(result[0]))
                        setLocationAddress(addressType == 1 ? pickupLatLng : dropLatLng, result[0], addressType);
                    else fallbackAddress();
                }
            }
            @Override
            public void onSuccess(String[] result) {
                // Only the first successful lookup sets originAddress.
                if (TextUtils.isEmpty(originAddress)) originAddress = result[0];
                setLocationAddress(addressType == 1 ? pickupLatLng : dropLatLng, result[0], addressType);
            }
        }, location.latitude, location.longitude);
    }

    @Override
    public void setTimeState(TimeStateData data) { timeState = data; }

    @Override
    public void resetTimeState() {
        timeState = new TimeStateData();
        timeState.setSelectedType(1);
    }

    @Override
    public void toggleSatellite() { view.toggleMapType(); }

    @Override
    public void setBookingOption(int option) { bookingOption = option; }

    @Override
    public boolean hasDropLocation() {
        // Both parts are needed; a point with no address text counts as no drop.
        return (dropLatLng != null) && !TextUtils.isEmpty(dropPlace);
    }

    @Override
    public void setFlightNumber(String flightNumber) { this.flightNumber = flightNumber; }

    @Override
    public void setSignPlate(String signPlate) { this.signPlate = signPlate; }

    @Override
    public boolean shouldUseWallet() {
        boolean isVip = api.getInt("user_vip") == 1;
        boolean walletBlocked = api.getInt("wallet_blck") == 1;
        boolean minAmountReached = api.getInt("wallet_min_amt") == 1;
        // Both stored amounts are parsed before the early return, so a missing or non-numeric
        // value throws even for VIP users. AppUtils.formatDouble's output is parsed back into a
        // double.
        double walletAmount = Double.parseDouble(AppUtils.formatDouble(Double.parseDouble(api.getString("wallet_amount"))));
        double walletLimit = Double.parseDouble(AppUtils.formatDouble(Double.parseDouble(api.getString("max_limit_wallet_amount"))));

        // No dialog for VIP users, or when neither wallet_blck nor wallet_min_amt is 1. Otherwise
        // the dialog is shown and true returned; for example user_vip 0 with wallet_blck 1 shows
        // it.
        if (isVip || (!walletBlocked && !minAmountReached)) return false;

        view.showWalletDialog(walletAmount, walletLimit);
        return true;
    }

    @Override
    public void fetchLaterBookingInfo() {
        // Uses the pickup point only when its longitude is above 0; otherwise it uses the driver
        // position, which may be null.
        LatLng coords = (pickupLatLng != null && pickupLatLng.longitude > 0) ? pickupLatLng : driverLatLng;
        view.showProgress(true);

        api.requestLaterBooking(new ApiCallback<LaterResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                // A failure shows code 400 and an error reply shows 503, the same codes
                // requestBooking uses.
                view.showErrorDialog(400, "");
            }

            @Override
            public void onError(LaterResponse result) {
                view.showProgress(false);
                view.showErrorDialog(503, "");
            }

            @Override
            public void onSuccess(LaterResponse response) {
                if (response.currentTime != null)
                    setCurrentTime(response.currentTime);
                // completeTripAvailable equal to 1 is passed as true, anything else as false.
                view.refreshNearbyDrivers(response.completeTripAvailable == 1);

                view.showProgress(false);
                if (response.status == 1) {
                    view.showLaterBookings(response.detail);
                    listener.refreshProfile();
                }

                // Trip id order: the reply's currentTripId, then saved info 3. With neither, the
                // no-service dialog opens, its service flag true only when service_status is "0",
                // and the stored trip id is cleared.
                if (!TextUtils.isEmpty(response.currentTripId)) {
                    api.setTripId(response.currentTripId);
                    view.onTripStarted(response.currentTripId);
                } else if (!TextUtils.isEmpty(api.getSavedInfo(3))) {
                    view.onTripStarted(api.getSavedInfo(3));
                } else {
                    view.showNoServiceAreaDialog(true, !TextUtils.isEmpty(response.service_status) && response.service_status.equalsIgnoreCase("0"));
                    api.setTripId("");
                }

                // A language that differs from the stored one triggers a hidden language update.
                if (!TextUtils.isEmpty(response.passengerDetails.getLang()) &&
                        !api.getString("lang").equalsIgnoreCase(response.passengerDetails.getLang()))
                    updateLanguage(true);

                if (api.getString("need_to_show_notification_banner")
                        .equalsIgnoreCase("1"))
                    view.showNotifications(response);

                // Runs for every successful reply, whatever its status.
                view.setPromoCode(response.passengerDetails.getPromoCode(), true);
            }
        }, coords);
    }

    @Override
    public void cancelDriver(int tripId) {
        // Stays true until resetBookingState, so any later reply with a default status subscribes
        // to trip status.
        driverCancelPending = true;
        api.cancelDriver(tripId, new ApiCallback<CancelDriverResponse>() {
            // Failures and error replies are ignored, and driverCancelPending stays true.
            @Override
            public void onFailure(Throwable t) {}

            @Override
            public void onError(CancelDriverResponse result) {}

            @Override
            public void onSuccess(CancelDriverResponse response) {
                switch (response.status) {
                    // Status 2 stores the trip id and passes it to onTripStarted.
                    case 2:
                        view.onHideToggle(true);
                        api.setTripId(String.valueOf(tripId));
                        view.onTripStarted(String.valueOf(tripId));
                        return;
                    // Statuses 3 and -1 show the message and reload the later-booking info.
                    case 3:
                    case -1:
                        view.showErrorDialog(-11, response.message);
                        fetchLaterBookingInfo();
                        view.onHideToggle(true);
                        return;
                    default:
                        // Any other status subscribes to trip status events, which then decide
                        // what the view shows.
                        if (driverCancelPending) subscribeTripStatus();
                }
            }
        });
    }

    @Override
    public void cancelTrip(int tripId) {
        view.showProgress(true);
        api.cancelTrip(tripId, new ApiCallback<CancelTripResponse>() {
            @Override
            public void onFailure(Throwable t) { view.showProgress(false); }

            @Override
            public void onError(CancelTripResponse result) { view.showProgress(false); }

            @Override
            public void onSuccess(CancelTripResponse response) {
                view.showProgress(false);
                view.showErrorDialog(-11, response.message);
                // The server message is shown for every status. Status 3 starts the trip view,
                // status 1 hides the toggle, and other statuses do nothing more.
                if (response.status == 3) {
                    view.onTripStarted(String.valueOf(tripId));
                } else if (response.status == 1)
                    view.onHideToggle(true);
            }
        });
    }

    @Override
    public void setEstimatedMinutes(int minutes) { estimatedMinutes = minutes; }

    @Override
    public void fetchEstimatedTime() {
        view.showProgress(true);
        // Both pickup and drop must be set, because their fields are read directly.
        api.fetchDistanceMatrix(pickupLatLng.latitude + "," + pickupLatLng.longitude, dropLatLng.latitude + "," + dropLatLng.longitude, new ApiCallback<DistanceMatrixResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                setEstimatedMinutes(0);
            }

            @Override
            public void onError(DistanceMatrixResponse result) {
                view.showProgress(false);
                setEstimatedMinutes(0);
            }

            @Override
            public void onSuccess(DistanceMatrixResponse result) {
                view.showProgress(false);
                if (result.status.equalsIgnoreCase("OK")) {
                    if (result.rows.size() > 0) {
                        DistanceMatrixResponse.DistanceElement element = result.rows.get(0).elements.get(0);
                        try {
                            DirectionModel.Distance duration = element.duration;
                            // The duration comes in seconds and is kept in minutes. Failures and a
                            // missing row set the value to 0. A status other than OK leaves it
                            // unchanged.
                            setEstimatedMinutes(Math.round(duration.value / 60f));
                        } catch (Exception e) {
                            setEstimatedMinutes(0);
                        }
                    } else setEstimatedMinutes(0);
                }
            }
        });
    }

    @Override
    public void resetBookingState() {
        // Markers are removed from the map and forgotten.
        updateDriverMarkers(null);
        driverCancelPending = false;
        if (socket != null) socket.stop();
        dropLatLng = null;
        dropPlace = flightNumber = signPlate = "";
        pickupPlace = "";
        notes = "";
        bookingOption = 0;
        // Applies driverLatLng to the point addressType selects and looks up its address; with
        // addressType 2 this sets the drop point that was just cleared above.
        updateLocation(driverLatLng);
        // The time state goes back to type 1, as in the constructor.
        timeState = new TimeStateData();
        timeState.setSelectedType(1);
    }

    @Override
    public void updateLanguage(boolean isHidden) {
        // A hidden update shows no progress, though every callback still hides it.
        if (!isHidden) view.showProgress(true);
        api.updateLanguage(isHidden, new ApiCallback<CancelDriverResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
            }
            @Override
            public void onError(CancelDriverResponse result) {
                view.showProgress(false);
            }
            @Override
            public void onSuccess(CancelDriverResponse result) {
                view.showProgress(false);
                // On success the listener's navigateToSplash runs; failures only hide progress.
                listener.navigateToSplash();
            }
        });
    }

    @Override
    public void resetTripFields() {
        // Unlike resetBookingState, this keeps pickup, drop, notes and the socket.
        flightNumber = signPlate = "";
        bookingOption = 0;
    }

    @Override
    public void setNotes(String notes) { this.notes = notes; }

    @Override
    public void fetchPaymentDetail() {
        view.showProgress(true);
        api.fetchPaymentDetails(new ApiCallback<PaymentDetailResponse>() {
            @Override
            public void onFailure(Throwable t) { view.showProgress(false); }

            @Override
            public void onError(PaymentDetailResponse result) { view.showProgress(false); }

            @Override
            public void onSuccess(PaymentDetailResponse response) {
                // Progress is hidden in both branches; payment options appear only for status 1.
                if (response.getStatus() == 1) {
                    view.showPaymentOptions(response);
                    view.showProgress(false);
                } else view.showProgress(false);
            }
        });
    }

    @Override
    public void fetchAirportZone(double pick_lat, double pick_lng, double drop_lat, double drop_lng, boolean isValidate) {
        view.showProgress(true);
        api.fetchAirportZone(pick_lat, pick_lng, drop_lat, drop_lng, new ApiCallback<AirportZoneResponse>() {
            @Override
            public void onFailure(Throwable t) { view.showProgress(false); }

            @Override
            public void onError(AirportZoneResponse result) { view.showProgress(false); }

            @Override
            public void onSuccess(AirportZoneResponse response) {
                view.showProgress(false);
                if (response.getStatus() == 1) {
                    // Status 1 with a null detail shows nothing beyond hiding progress.
                    if (response.detail != null) {
                        // A flag counts only when its value is "1"; a null value counts as false.
                        boolean isPickAirport = response.detail.pickup != null && response.detail.pickup.equalsIgnoreCase("1");
                        boolean isDropAirport = response.detail.drop != null && response.detail.drop.equalsIgnoreCase("1");

                        if (response.zone_details != null) {
                            // A pickup zone of "0" always stops with the pickup dialog; a drop
                            // zone of "0" stops only when not validating.
                            if (response.zone_details.getPickup().equalsIgnoreCase("0")) {
                                view.showNoServiceAreaDialog(true, true);
                                return;
                            } else if (response.zone_details.getDrop().equalsIgnoreCase("0") && !isValidate) {
                                view.showNoServiceAreaDialog(false, true);
                                return;
                            }
                        }

                        // Both airports give onAirportCheck(false, true, 0); one airport gives
                        // true with 1 for pickup or 2 for drop; neither gives false with 0.
                        if (isPickAirport && isDropAirport) {
                            view.onAirportCheck(false, true, 0, isValidate);
                        } else {
                            view.onAirportCheck(isPickAirport || isDropAirport, false, isPickAirport ? 1 : isDropAirport ? 2 : 0, isValidate);
                        }
                    }
                } else view.showErrorDialog(-11, response.getMessage());
            }
        });
    }

    /**
     * Shared by the nearest-driver ETA and refreshTripEta; it logs and forwards, with coordinates
     * as "lat,lng" strings.
     */
    public void requestDistance(String originCoords, String destCoords, ApiCallback<DistanceMatrixResponse> callback) {
        Logger.trace("nearest_driver", "Direction");
        api.fetchDistanceMatrix(originCoords, destCoords, callback);
    }

    /**
     * Fetches route directions between origin and destination for the current booking time.
     *
     * @param origin      String containing latitude,longitude for the start point.
     * @param destination String containing latitude,longitude for the end point.
     */
    @Override
    public void fetchDirections(String origin, String destination) {
        // The departure time is bookingTime parsed with the full pattern, or 0 if it does not
        // parse.
        api.fetchDirections(origin, destination, parseDateToMillis(bookingTime, 1), new ApiCallback<DirectionModel>() {
            @Override
            public void onSuccess(DirectionModel response) {
                // Only an OK status reaches the view; failures and other statuses are ignored.
                if (response.status.equals("OK")) view.onDirectionsLoaded(response);
            }

            @Override
            public void onFailure(Throwable t) {}

            @Override
            public void onError(DirectionModel response) {}
        });
    }

    @Override
    public void resetBooking() {
        // Stops polling: the flag ends re-posting, removing the listener drops further replies,
        // and removing callbacks cancels the pending poll.
        nearestPollingActive = false;
        socket.removeListener("nearest_driver_emit");
        mainHandler.removeCallbacks(nearestDriverPoll);
        updateDriverMarkers(null);
    }

    @Override
    public void startPollingForMotor(int motorId) {
        // Setting both flags before polling lets the first reply send a distance request.
        motorModel = motorId;
        nearestPollingActive = true;
        directionRequested = true;
        scheduleDirectionTimeout();
        // A motor id of 0 or less sets the flags but sends no emit; pollNearestDriver needs the
        // pickup point to be set.
        if (motorId > 0) pollNearestDriver();
        // Runs after the emit, whose reply is handled later through mainHandler, so this clears
        // the previous model's markers and the reply rebuilds them.
        updateDriverMarkers(null);
    }

    @Override
    public void start() {
        long nearestIntervalMs = api.getInt("nearest_api_interval");
        // A setting of 5 gives 5000 ms; a setting of 0 gives the 7000 ms default.
        nearestDriverInterval = nearestIntervalMs == 0 ? 7000 : nearestIntervalMs * 1000L;

        long directionIntervalMs = api.getInt("dir_api_interval");
        directionInterval = directionIntervalMs == 0 ? 7000 : directionIntervalMs * 1000L;
        // Stored for getIntAt(3).
        fareCalcType = api.getInt("fr_cal_ty");

        // Request current location
        retryLocation();
    }

    /**
     * Requests a ride booking with given parameters.
     */
    @Override
    public void requestBooking(int motorModel,
                               String promoCode,
                               String duration,
                               String distance,
                               boolean useConfirmedFare,
                               String approxFare,
                               boolean useWallet,
                               String surgePercentage,
                               ConfirmCarModel.ZoneFareModel zoneFare) {

        view.showProgress(true);

        BookRequestModel requestModel = new BookRequestModel();
        // pickupLatLng must be set, because its fields are read directly.
        requestModel.latitude = String.valueOf(pickupLatLng.latitude);
        requestModel.longitude = String.valueOf(pickupLatLng.longitude);
        requestModel.pickupplace = pickupPlace;

        // An empty duration or distance is sent as "0".
        requestModel.approx_duration = TextUtils.isEmpty(duration) ? "0" : duration;
        requestModel.approx_distance = TextUtils.isEmpty(distance) ? "0" : distance;

        if (hasDropLocation()) {
            requestModel.drop_latitude = String.valueOf(dropLatLng.latitude);
            requestModel.drop_longitude = String.valueOf(dropLatLng.longitude);
            requestModel.dropplace = dropPlace;
        } else {
            // With no drop point, coordinates "0" and an empty place are sent.
            requestModel.drop_latitude = "0";
            requestModel.drop_longitude = "0";
            requestModel.dropplace = "";
        }

        requestModel.wallet_deduction = useWallet ? 1 : 0;
        requestModel.promo_code = promoCode;
        requestModel.motor_model = motorModel;
        // Type 3 sets the hourly flag; any type other than 1 marks the booking as later.
        requestModel.hourly_booking = timeState.getSelectedType() == 3 ? 1 : 0;
        requestModel.hourly_booking_hrs = timeState.getTotalHour();
        requestModel.now_after = timeState.getSelectedType() == 1 ? 0 : 1;
        requestModel.notes = notes;

        try {
            // A null zoneFare throws here, and the catch sends zero zone values instead.
            requestModel.zone_fare_applicable = zoneFare.zoneFareApplicable;
            requestModel.zone_fare_type = zoneFare.zoneFareType;
            requestModel.zone_fare = zoneFare.zoneFare;
            requestModel.zone_id = zoneFare.zoneId;
        } catch (Exception e) {
            requestModel.zone_fare_applicable = 0;
            requestModel.zone_fare_type = 0;
            requestModel.zone_fare = "";
            requestModel.zone_id = 0;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date pickupDate = new Date();

        // Type 4 takes the airport date and fields, and its surge percentage is cleared.
        if (timeState.getSelectedType() == 4) {
            requestModel.airport_pickup = "1";
            requestModel.airport_type = timeState.getAirportType();
            requestModel.no_passengers = timeState.getPassenger();
            requestModel.max_luggage = timeState.getBaggage();
            requestModel.airport_flight_number = getStringAt(15);
            requestModel.sign_plate = getStringAt(16);
            // Flight time is sent only for airport type 1, taken from getFlightNo.
            requestModel.airport_flight_time = timeState.getAirportType() == 1 ? timeState.getFlightNo() : "";
            pickupDate.setTime(timeState.getDataAirportSec());
            requestModel.pickup_time = dateFormat.format(pickupDate);
            surgePercentage = "";
        } else {
            // Other types take the hourly date for type 3, or the regular date otherwise.
            long pickupTimeMillis = timeState.getSelectedType() == 3
                    ? timeState.getDateHourlyMilSec()
                    : timeState.getDateMillSec();
            pickupDate.setTime(pickupTimeMillis);
            requestModel.pickup_time = dateFormat.format(pickupDate);
            requestModel.airport_pickup = "";
        }

        if (TextUtils.isEmpty(requestModel.pickup_time)) {
            view.showProgress(false);
            view.showErrorDialog(-12, "Pickup time must not be empty");
            return;
        }

        requestModel.fixed_estimate_fare_type = useConfirmedFare ? 1 : 0;
        requestModel.approx_fare = approxFare;
        // An empty surge value, including the airport case, is sent as "0".
        requestModel.surge_price_percentage = TextUtils.isEmpty(surgePercentage)
                ? "0"
                : surgePercentage;

        api.bookRide(requestModel, new ApiCallback<BookResponse>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                view.showErrorDialog(400, "");
            }

            @Override
            public void onError(BookResponse result) {
                view.showProgress(false);
                view.showErrorDialog(503, "");
            }

            @Override
            public void onSuccess(BookResponse response) {
                switch (response.status) {
                    case 1:
                        // The trip id is kept so handleTripStatus can report it even when the
                        // status event carries its own.
                        tripId = String.valueOf(response.detail.passengerTripId);
                        response.detail.modelId = motorModel;
                        response.detail.notes = notes;
                        setShowTime(response.detail);

                        // Only an immediate booking stores the trip id through the API and passes
                        // true as the second flag.
                        if (timeState.getSelectedType() == 1) {
                            api.setTripId(tripId);
                            response.detail.message = response.travelMsg;
                            view.onTripDetailsLoaded(response.detail, true, false);
                        } else {
                            response.detail.message = response.travelMsg;
                            view.onTripDetailsLoaded(response.detail, false, false);
                        }
                        // Status 1 subscribes to trip status; status 7 shows the details and the
                        // message without subscribing.
                        subscribeTripStatus();
                        break;
                    case 7:
                        tripId = String.valueOf(response.detail.passengerTripId);
                        response.detail.modelId = motorModel;
                        response.detail.notes = notes;
                        setShowTime(response.detail);
                        response.detail.message = response.travelMsg;
                        view.onTripDetailsLoaded(response.detail, false, false);
                        view.showErrorDialog(-11, response.message);
                        break;
                    default:
                        view.showErrorDialog(-11, response.message);
                        break;
                }
                // Progress is hidden after every successful reply, whatever its status.
                view.showProgress(false);
            }
        });
    }

    /**
     * Returns true if the selected time is less than the given number of minutes after the current time.
     */
    @Override
    public boolean isBookLaterWithin(int interval) {
        if (timeState != null) {
            // The constructor sets bookLaterDate, so it is never null here. Example: a selected
            // time 30 minutes after server time with interval 60 returns true; a selected time in
            // the past gives a negative difference and also returns true.
            long diffMillis = timeState.getDateMillSec() - bookLaterDate.getTime();
            Logger.log("isBookLaterApplicable", "Intvl: " + interval + ", Diff: " + TimeUnit.MILLISECONDS.toMinutes(diffMillis));
            return TimeUnit.MILLISECONDS.toMinutes(diffMillis) < interval;
        }
        Logger.log("isBookLaterApplicable", "false");
        return false;
    }

    @Override
    public void notifyTripUpdate(String message, String tripId) {
        view.setScheduleText(message, tripId);
        view.notifyModelsChanged();
    }

    /**
     * Handles socket responses for trip status and nearest drivers.
     */
    private static class ResponseHandler extends Handler {
        /**
         * A weak reference lets the presenter be collected while messages are still queued; each
         * message checks it before use.
         */
        private final WeakReference<BookingPresenter> presenter;
        private final Gson gson;
        ResponseHandler(BookingPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
            gson = new Gson();
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what values match the socket listeners: 1 comes from update_trip_status and 6
                // from nearest_driver_emit.
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (presenter.get() != null) presenter.get().handleTripStatus(jsonObject);
                    break;
                case 6:
                    // The socket payload is turned back into a JSON string so Gson can map it onto
                    // NearestDriverListResponse.
                    String json = ((JSONObject) msg.obj).toString();
                    Logger.log("nearest_driver_emit", json);
                    NearestDriverListResponse driverResponse = gson.fromJson(json, NearestDriverListResponse.class);
                    if (presenter.get() != null) presenter.get().handleNearestDriverResponse(driverResponse);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
