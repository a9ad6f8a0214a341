/*
 * Implements BookingApi by combining preference reads and writes with asynchronous server and map
 * calls. Each server call builds a request object, enqueues it on AppController's API service
 * along with a language code, and reports through ApiCallback; most report onSuccess only for a
 * successful reply with a body, onError otherwise, and onFailure on transport errors. getLanguage
 * and getPassengerId cache their preference values in fields, though several calls read the "lang"
 * preference directly. Map work goes through one lazily built DirectionsHelper, and nearby-driver
 * lookups are posted through a Handler so a newer position replaces a pending one.
 */
package com.LorbeVex.book.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.LorbeVex.AppController;
import com.LorbeVex.book.BookingApi;
import com.LorbeVex.book.model.data.BookRequestModel;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.book.model.data.DriverUpdateRequest;
import com.LorbeVex.book.model.data.LanguageUpdateReq;
import com.LorbeVex.book.model.data.LaterRequestModel;
import com.LorbeVex.book.model.data.LaterResponse;
import com.LorbeVex.book.model.data.PaymentDeatailRequest;
import com.LorbeVex.book.model.data.PaymentDetailResponse;
import com.LorbeVex.mybookings.model.data.CancelTripRequest;
import com.LorbeVex.mybookings.model.data.CancelTripResponse;
import com.LorbeVex.placesearch.model.data.AirportZoneRequest;
import com.LorbeVex.placesearch.model.data.AirportZoneResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.utils.googleApi.model.DistanceMatrixResponse;
import com.LorbeVex.utils.maps.DirectionsHelper;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingService implements BookingApi {


    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this service, so
     * posted lookups run on that thread; constructing it on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    /**
     * Shared by fetchNearbyDrivers, fetchDirections, fetchDistanceMatrix and NearbyDriversTask;
     * stays null until one of the first three runs.
     */
    private DirectionsHelper googleApiService;
    private Context context;
    /**
     * One reused Runnable whose fields are overwritten for each lookup.
     */
    private NearbyDriversTask nearbyDriversTask;

    /**
     * Cached after the first non-empty read; an empty value causes a reread on the next call.
     */
    private String language, passengerId;

    private PreferenceStore preferences = AppController.getInstance().getPreferenceStore();

    /**
     * Returns the cached code, else reads "lang"; an empty stored value becomes "en" and is
     * written back, so later reads find "en" as well.
     */
    private String getLanguage() {
        if (TextUtils.isEmpty(language)) {
            language = preferences.getString("lang");

            if (language.equalsIgnoreCase("")) {
                language = "en";
                preferences.putValue("lang", "en");
            }
        }
        return language;
    }

    /**
     * The context serves the package manager lookup in bookRide and supplies the application
     * context for NearbyDriversTask.
     */
    public BookingService(Context context) {
        this.context = context;
    }


    @Override
    public String getPassengerId() {
        // The preference is read only while the cache is empty, so a passenger id changed in
        // preferences after the first read is not picked up.
        if (TextUtils.isEmpty(passengerId)) {
            passengerId = preferences.getString("passenger_id");
        }
        return passengerId;
    }

    @Override
    public void setTripId(String id) {
        // Writes the same "trip_id" key that getSavedInfo(3) reads.
        preferences.putValue("trip_id", id);
    }

    @Override
    public String getString(String key) {
        return preferences.getString(key);
    }

    @Override
    public void putString(String key, String val) {
        preferences.putValue(key, val);
    }

    @Override
    public String getSavedInfo(int type) {
        // Maps a small code to a preference key: 1 car model, 2 currency, 3 trip id; any other
        // code, such as 0, returns an empty string.
        switch (type) {
            case 1:
                return preferences.getString("car_model");
            case 2:
                return preferences.getString("Currency");
            case 3:
                return preferences.getString("trip_id");

        }
        return "";
    }

    @Override
    public void fetchAirportZone(double pickupLatitude, double pickupLongitude, double dropLatitude,
                                 double dropLongitude, final ApiCallback<AirportZoneResponse> callback) {

        AirportZoneRequest request = new AirportZoneRequest();
        request.pickup_latitude = pickupLatitude;
        request.pickup_longitude = pickupLongitude;

        request.drop_latitude = dropLatitude;
        request.drop_longitude = dropLongitude;

        // Reads "lang" directly instead of getLanguage(), so the "en" fallback and the cache do
        // not apply to this call.
        AppController.getInstance().getApiService().checkAirportZone(preferences.getString("lang"), request).enqueue(new Callback<AirportZoneResponse>() {
            @Override
            public void onResponse(Call<AirportZoneResponse> call, Response<AirportZoneResponse> response) {
                AirportZoneResponse responseBody = response.body();

                // Retrofit leaves body() null for non-2xx replies, so onError from this branch
                // usually receives null.
                if (response.isSuccessful() && responseBody != null) {
                    responseBody.getStatus();
                    callback.onSuccess(responseBody);

                } else {
                    callback.onError(responseBody);
                }

            }

            @Override
            public void onFailure(Call<AirportZoneResponse> call, Throwable t) {
                // Network and conversion errors arrive here instead of onResponse; Retrofit calls
                // exactly one of the two for each call.
                callback.onFailure(t);
            }
        });
    }

    @Override
    public int getInt(String key) {
        return preferences.getInt(key);
    }

    @Override
    public void fetchNearbyDrivers(ApiCallback<String[]> callback, double latitude, double longitude) {
        // Both helpers are built lazily; the task stores the application context rather than the
        // context passed to the constructor.
        if (googleApiService == null) {
            googleApiService = new DirectionsHelper();
        }

        if (nearbyDriversTask == null) {
            nearbyDriversTask = new NearbyDriversTask(context.getApplicationContext());
        }

        // drop a pending lookup so only the latest position is posted
        handler.removeCallbacks(nearbyDriversTask);

        // The fields are set after removeCallbacks and before post, so the run that follows reads
        // the newest callback and position.
        nearbyDriversTask.callback = callback;
        nearbyDriversTask.latitude = latitude;
        nearbyDriversTask.longitude = longitude;

        // post queues the task on the Handler, so the lookup happens later rather than inside this
        // call.
        handler.post(nearbyDriversTask);
    }

    /**
     * Creates the helper on first use, like fetchNearbyDrivers and fetchDistanceMatrix.
     */
    @Override
    public void fetchDirections(String from, String to, long timezone, ApiCallback<DirectionModel> callback) {
        if (googleApiService == null) {
            googleApiService = new DirectionsHelper();
        }
        googleApiService.directions(from, to, timezone, callback);
    }

    @Override
    public void requestLaterBooking(final ApiCallback<LaterResponse> callback, LatLng location) {

        AppController ctrl = AppController.getInstance();
        LaterRequestModel req = new LaterRequestModel();
        req.passenger_id = preferences.getString("passenger_id");
        // A null location sends 0 for both coordinates instead of failing.
        req.latitude = location == null ? 0 : location.latitude;
        req.longitude = location == null ? 0 : location.longitude;

        ctrl.getApiService().getLaterBookings(req, preferences.getString("lang")).enqueue(new Callback<LaterResponse>() {
            @Override
            public void onResponse(Call<LaterResponse> call, Response<LaterResponse> response) {

                LaterResponse laterResponse = response.body();
                // Only a null body counts as an error; isSuccessful() is not checked, so any
                // parsed body reaches onSuccess whatever its status field holds.
                if (laterResponse != null) {

                    // Profile values are written to preferences before onSuccess, so the callback
                    // already sees the updated name, wallet and contact data; walletPositiveLimit
                    // is stored only in this branch.
                    if (laterResponse.passengerDetails != null) {

                        preferences.putValue("name", laterResponse.passengerDetails.getName());
                        preferences.putValue("wallet_amount", laterResponse.passengerDetails.getWalletAmount());
                        preferences.putValue("wallet_min_amt", laterResponse.passengerDetails.getWalletLimitExceeded());
                        preferences.putValue("profile_image", laterResponse.passengerDetails.getProfile_image());
                        preferences.putValue("phoneNumber", laterResponse.passengerDetails.getPhone());
                        preferences.putValue("Email", laterResponse.passengerDetails.getEmail());
                        preferences.putValue("wallet_blck", laterResponse.passengerDetails.getWalletBlock());
                        preferences.putValue("user_vip", laterResponse.passengerDetails.getVipUser());
                        preferences.putValue("max_limit_wallet_amount", Double.toString(laterResponse.walletPositiveLimit));
                    }

                    callback.onSuccess(laterResponse);
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<LaterResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }


    @Override
    public void cancelDriver(int tripId, final ApiCallback<CancelDriverResponse> callback) {
        // Only trip id and passenger id are set, so device_type 1, cancel_trip_status 0 and
        // cancel_type 0 keep their defaults; the request goes to checkConfirmedStatus.
        DriverUpdateRequest request = new DriverUpdateRequest();
        request.trip_id = tripId;
        request.passenger_id = getPassengerId();
        // Language comes straight from the "lang" preference, as in fetchAirportZone and
        // cancelTrip.
        AppController.getInstance().getApiService().checkConfirmedStatus(request, preferences.getString("lang")).enqueue(new Callback<CancelDriverResponse>() {

            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {

                CancelDriverResponse body = response.body();

                if (body != null && response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(body);
                }

            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void fetchPaymentDetails(final ApiCallback<PaymentDetailResponse> callback) {

        PaymentDeatailRequest Paydetail = new PaymentDeatailRequest();
        Paydetail.passenger_id = getPassengerId();


        // Uses getLanguage(), so an empty stored language goes out as "en".
        AppController.getInstance().getApiService().getWalletCardList(getLanguage(), Paydetail).enqueue(new Callback<PaymentDetailResponse>() {
            @Override
            public void onResponse(Call<PaymentDetailResponse> call, Response<PaymentDetailResponse> response) {
                PaymentDetailResponse resopnse = response.body();

                if (resopnse != null && response.isSuccessful()) {
                    callback.onSuccess(resopnse);
                } else {
                    callback.onError(resopnse);
                }
            }

            @Override
            public void onFailure(Call<PaymentDetailResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });

    }

    @Override
    public void fetchDistanceMatrix(String origins, String destinations, ApiCallback<DistanceMatrixResponse> callback) {
        // Builds the shared helper on first use, then passes origins and destinations through
        // unchanged.
        if (googleApiService == null) {
            googleApiService = new DirectionsHelper();
        }

        googleApiService.distanceMatrix(origins, destinations, callback);
    }

    @Override
    public void cancelTrip(int tripId, final ApiCallback<CancelTripResponse> callback) {
        // Only trip_id is set on this request; no passenger id is attached here, unlike
        // cancelDriver.
        CancelTripRequest request = new CancelTripRequest();
        request.trip_id = tripId;
        AppController.getInstance().getApiService().cancelTrip(preferences.getString("lang"), request).enqueue(new Callback<CancelTripResponse>() {

            @Override
            public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                CancelTripResponse body = response.body();

                if (body != null && response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(body);
                }
            }

            @Override
            public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }


    @Override
    public void bookRide(BookRequestModel model, final ApiCallback<BookResponse> callback) {
        // passenger_id and bookedby are both overwritten with the cached passenger id, discarding
        // whatever the caller set.
        model.passenger_id = getPassengerId();
        model.bookedby = getPassengerId();

        try {
            // versionName from this app's PackageInfo; if the package is not found, the version is
            // sent as an empty string.
            model.app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            model.app_ver = "";
        }

        // The codename is the name of the VERSION_CODES field whose value is the SDK level.
        String codename = "";
        // The loop keeps the last matching field, so if several constants share the SDK level the
        // result depends on getFields() order; with no match the codename stays empty. Example:
        // SDK_INT 29 matches Q, giving os_ver "10 Q".
        for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // isStatic is tested first because getInt(null) on an instance field throws
                // NullPointerException, which the catch does not cover.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT)
                    codename = field.getName();
            } catch (IllegalAccessException | IllegalArgumentException ignored) {
            }
        }
        model.os_ver = Build.VERSION.RELEASE + " " + codename;
        model.mod_ver = AppUtils.getDeviceName();

        // Uses getLanguage(), so the "en" default applies to bookings.
        AppController.getInstance().getApiService().saveBooking(getLanguage(), model).enqueue(new Callback<BookResponse>() {
            @Override
            public void onResponse(Call<BookResponse> call, Response<BookResponse> response) {
                BookResponse body = response.body();

                if (body != null && response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(body);
                }
            }

            @Override
            public void onFailure(Call<BookResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void updateLanguage(final boolean isLoggedIn, final ApiCallback<CancelDriverResponse> callback) {


        LanguageUpdateReq request = new LanguageUpdateReq();
        request.passenger_id = getPassengerId();

        // either sync the current language or send the toggled one
        request.lang = isLoggedIn ? getLanguage() : getLanguage().equalsIgnoreCase("en")?"ar":"en";


        // The language argument is the current one, taken before any toggle. Example: stored "en"
        // with isLoggedIn false sends "ar" in the body and "en" as the argument; any stored value
        // other than "en", including "ar", toggles to "en".
        AppController.getInstance().getApiService().updateLanguage(getLanguage(), request).enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {


                // When logged in, the reply is ignored: no callback method runs and preferences
                // stay unchanged.
                if (isLoggedIn) {
                    return;
                }
                // On success the toggle is recomputed from the language at reply time, which
                // matches the value sent unless the language changed while the call was in flight.
                if (response.body() != null && response.isSuccessful()) {


                    // The preference and the cached language field are flipped together.
                    preferences.putValue("lang", language = getLanguage().equalsIgnoreCase("en") ? "ar" : "en");

                    callback.onSuccess(response.body());

                } else {
                    callback.onError(response.body());
                }
            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                // Failures are dropped the same way for the logged-in sync, so that caller never
                // hears back.
                if (isLoggedIn) {
                    return;
                }
                callback.onFailure(t);
            }
        });

    }


    /**
     * An inner, non-static class, so run() reads the outer googleApiService, which
     * fetchNearbyDrivers sets before posting.
     */
    private class NearbyDriversTask implements Runnable {
        Context context;
        ApiCallback<String[]> callback;
        double latitude, longitude;

        NearbyDriversTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Uses the callback, latitude and longitude last written by fetchNearbyDrivers; the
            // final false is passed through unchanged.
            googleApiService.fetchLocation(context.getApplicationContext(), callback, latitude, longitude, false);
        }
    }
}
