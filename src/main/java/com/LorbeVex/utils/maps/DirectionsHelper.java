/*
 * Wraps the platform Geocoder and several Maps web services behind callback methods. fetchLocation
 * turns coordinates into a six-slot address array: a GeocodeTask tries the Geocoder off the main
 * thread, and when that gives no address or no address lines, reverseGeocode asks the geocode web
 * API. Both paths write the shared address fields and end in deliverResult, which hands the array
 * to the callback of the latest fetchLocation. The other public methods each build one URL on the
 * GOOGLE_API host, signed with intKey or assetKey, enqueue it through the app's API service and
 * route the reply to onSuccess, onError or onFailure, while cancel stops the running task and the
 * calls held in pendingCalls.
 */
package com.LorbeVex.utils.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.LorbeVex.AppController;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.googleApi.model.AutoCompleteResponse;
import com.LorbeVex.utils.googleApi.model.DirectionModel;
import com.LorbeVex.utils.googleApi.model.DistanceMatrixResponse;
import com.LorbeVex.utils.googleApi.model.PlaceDetailsResponse;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.google.android.gms.maps.model.LatLng;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectionsHelper {
    private static final String TAG = "com.LorbeVex.utils.s.a";
    /** Google's web API host; the "backend" setting points it at the backend's machine. */
    private final Uri GOOGLE_API = Uri.parse(System.getProperty("backend", "https://maps.googleapis.com/"));
    /**
     * Address parts of the latest lookup, shared by both lookup paths; fetchLocation clears them
     * for new coordinates and deliverResult copies them out.
     */
    private String address = "";
    private String locality = "";
    private String subLocality = "";
    private String country = "";
    /**
     * One array reused for every delivery, so a callback that keeps the reference sees it
     * rewritten by the next one. Slots: 0 address, 1 locality, 2 sub-locality, 3 latitude, 4
     * longitude, 5 country.
     */
    private String[] addressParts = new String[6];
    /**
     * Coordinates of the latest fetchLocation request; isLatest checks replies against them, and
     * GeocodeTask reads them when it runs.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Only the callback of the most recent fetchLocation is kept, and every delivery, cached or
     * fetched, goes to it.
     */
    private ApiCallback<String[]> callback;
    /**
     * Built on the first fetchLocation with an English locale and reused afterwards.
     */
    private Geocoder geocoder;
    private GeocodeTask geocodeTask;
    /**
     * Set from gotSubLocality; GeocodeTask copies the Geocoder's sub-locality only when this is
     * true.
     */
    private boolean useSubLocality;
    /**
     * Enqueued calls that cancel will stop; Vector's methods are synchronized, and placeDetails
     * and directions remove their call on every outcome.
     */
    private Vector<Call> pendingCalls = new Vector<>();
    private AppController appController = AppController.getInstance();
    /**
     * Read once by the constructor, so a key stored later is not seen by an existing instance:
     * intKey goes on geocode, autocomplete, place details and nearby search URLs, assetKey on
     * directions and distance matrix URLs.
     */
    private String assetKey = "";
    private String intKey = "";

    public DirectionsHelper() {
        String.valueOf(new Date().getTime());
        PreferenceStore preferenceStore = new PreferenceStore(appController);
        assetKey = preferenceStore.getString("asset_key");
        intKey = preferenceStore.getString("int_key");
    }

    /**
     * Web API fallback for one coordinate pair: the first result's formatted_address becomes
     * address and its components fill the other parts, then deliverResult reports success; every
     * other outcome reports an error.
     */
    private void reverseGeocode(final double latitude, final double longitude) {


        // Coordinates go in through Double string conversion, so 29.5 and 48.0 become
        // latlng=29.5,48.0.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(GOOGLE_API.getScheme())
                .encodedAuthority(GOOGLE_API.getEncodedAuthority())
                .appendPath("maps")
                .appendPath("api")
                .appendPath("geocode")
                .appendPath("json")
                .appendQueryParameter("latlng", latitude + "," + longitude)
                .appendQueryParameter("key", intKey);

        Call<ResponseBody> subCall;
        subCall = appController.getApiService().downloadPage(builder.toString());
        subCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply for coordinates that a newer fetchLocation replaced is dropped, as the
                // replaced geocode task is.
                if (!isLatest(latitude, longitude)) {
                    pendingCalls.remove(call);
                    return;
                }
                try {
                    // Retrofit leaves body() null for a non-2xx reply, so this line throws and the
                    // catch below delivers an error; the same catch covers malformed JSON and
                    // missing keys.
                    JSONObject responseBody = new JSONObject(response.body().string());
                    String status = responseBody.getString("status");
                    if (status.equalsIgnoreCase("OK")) {
                        JSONArray results = responseBody.getJSONArray("results");
                        if (results.length() > 0) {
                            JSONObject addressJson = results.getJSONObject(0);
                            address = addressJson.getString("formatted_address");
                            parseAddressComponents(addressJson.getJSONArray("address_components"));
                            deliverResult(latitude, longitude, true);
                        } else {
                            deliverResult(latitude, longitude, false);
                        }
                    } else {
                        deliverResult(latitude, longitude, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(latitude, longitude, false);
                }
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure for the current coordinates reports an error with the fields
                // as they stand, which may still hold parts GeocodeTask found.
                if (isLatest(latitude, longitude))
                    deliverResult(latitude, longitude, false);
            }
        });

        // Tracked after enqueue so cancel can stop it while in flight.
        pendingCalls.add(subCall);


    }

    /** Whether these are the coordinates of the latest fetchLocation request. */
    private boolean isLatest(double lat, double lng) {
        // Exact double equality works because both sides are the same values passed to
        // fetchLocation, never recomputed; a request for 29.5 and then for 29.50001 counts as
        // different coordinates.
        return lat == latitude && lng == longitude;
    }

    /**
     * Fills locality, subLocality and country in two passes: the first collects every type name so
     * a preferred level can be picked, and the second copies long_name from components of that
     * level. A component missing types or long_name throws JSONException, which reverseGeocode
     * turns into an error.
     */
    private void parseAddressComponents(JSONArray addressComponents) throws JSONException {
        final String[] administrativeAreaLevels = {"administrative_area_level_2", "administrative_area_level_1"};
        final String[] localityLevels = {"sublocality_level_1", "sublocality_level_2"};

        ArrayList<String> list = new ArrayList<>();
        int count = addressComponents.length();
        for (int i = 0; i < count; i++) {
            JSONObject component = addressComponents.getJSONObject(i);
            JSONArray types = component.getJSONArray("types");
            int typeCount = types.length();
            for (int j = 0; j < typeCount; j++) {
                list.add(types.getString(j));
            }
        }

        String administrativeLevel = "";
        String localityLevel = "";

        // administrative_area_level_2 wins over level_1 when both are present; with neither,
        // locality keeps what it held, such as a value GeocodeTask set.
        if (list.contains(administrativeAreaLevels[0])) {
            administrativeLevel = administrativeAreaLevels[0];
        } else if (list.contains(administrativeAreaLevels[1])) {
            administrativeLevel = administrativeAreaLevels[1];
        }

        // sublocality_level_1 wins over level_2 the same way, and with neither, subLocality is
        // left unchanged.
        if (list.contains(localityLevels[0])) {
            localityLevel = localityLevels[0];
        } else if (list.contains(localityLevels[1])) {
            localityLevel = localityLevels[1];
        }


        // When several components carry the chosen type, the last one in the array wins, since
        // each match overwrites the field.
        for (int i = 0; i < count; i++) {
            JSONObject component = addressComponents.getJSONObject(i);
            JSONArray types = component.getJSONArray("types");
            int typeCount = types.length();
            for (int j = 0; j < typeCount; j++) {
                if (!TextUtils.isEmpty(administrativeLevel) && types.getString(j).equalsIgnoreCase(administrativeLevel)) {
                    locality = component.getString("long_name");
                }
                if (!TextUtils.isEmpty(localityLevel) && types.getString(j).equalsIgnoreCase(localityLevel)) {
                    subLocality = component.getString("long_name");
                }
                // country is taken from any component typed country, independent of the levels
                // chosen above.
                if ("country".equalsIgnoreCase(types.getString(j))) {
                    country = component.getString("long_name");
                }
            }

        }


    }

    /**
     * true goes to onSuccess. false goes to onError with whatever the fields hold for these
     * coordinates, which may be empty.
     */
    private void deliverResult(double lat, double lng, boolean result) {
        // callback is already set here, because fetchLocation assigns it before either lookup path
        // can run. Slots can be null when GeocodeTask copied a missing value from Address, and
        // coordinates are written as Double strings, so 29.5 becomes "29.5".
        addressParts[0] = address;
        addressParts[1] = locality;
        addressParts[2] = subLocality;
        addressParts[3] = String.valueOf(lat);
        addressParts[4] = String.valueOf(lng);
        addressParts[5] = country;
        Logger.log(TAG, "List:" + Arrays.toString(addressParts));
        if (result)
            callback.onSuccess(addressParts);
        else
            callback.onError(addressParts);
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so the Geocoder path delivers nothing; a
     * cancelled Retrofit call still calls onFailure, so a pending reverseGeocode for the current
     * coordinates reports onError, and placeDetails and directions report their own failure
     * callbacks after cancel.
     */
    public void cancel() {
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }

        for (Call call : pendingCalls) {
            call.cancel();
        }

        pendingCalls.clear();

    }

    /**
     * gotSubLocality asks for a sub-locality: it makes the cache check also require one and lets
     * GeocodeTask copy it from the Geocoder.
     */
    public void fetchLocation(Context context,
                              final ApiCallback<String[]> callback,
                              final double lat,
                              final double lon,
                              boolean gotSubLocality) {

        Logger.log(TAG, lat + "," + lon);
        // The callback is swapped before the cache check, so a still-running lookup for the same
        // coordinates also reports to this caller.
        this.callback = callback;
        // Same coordinates with the needed parts already known: answer from the cached result
        if (lat == latitude && lon == longitude && (!TextUtils.isEmpty(locality) && !gotSubLocality || !TextUtils.isEmpty(locality) && gotSubLocality && !TextUtils.isEmpty(subLocality))) {
            // For example, a repeat of the last coordinates with a non-empty locality and
            // gotSubLocality false returns at once; with gotSubLocality true it also needs a
            // non-empty subLocality, or it looks up again.
            deliverResult(lat, lon, true);
            return;
        }
        // Coordinates are stored first because isLatest and GeocodeTask read these fields, so
        // replies for older coordinates are dropped from here on.
        latitude = lat;
        longitude = lon;
        // Clearing matters because GeocodeTask only fills locality and subLocality while they are
        // empty, and a failed lookup reports whatever these hold.
        address = locality = subLocality = country = "";
        useSubLocality = gotSubLocality;
        if (geocoder == null)
            geocoder = new Geocoder(context, Locale.ENGLISH);

        // An AsyncTask can be executed only once, so each request gets a new task, and any earlier
        // one is cancelled so it no longer delivers.
        if (geocodeTask == null) {
            geocodeTask = new GeocodeTask(this);
        } else {
            geocodeTask.cancel(true);
            geocodeTask = null;
            geocodeTask = new GeocodeTask(this);
        }
        geocodeTask.execute();
    }

    /**
     * Suggestions are limited to country:kw and requested in English. The call is returned but not
     * tracked, so the caller must cancel it. A non-OK status or a missing body goes to onError,
     * possibly with null, and a transport failure goes to onFailure.
     */
    public Call<AutoCompleteResponse> autoComplete(String searchString,
                                                   String location,
                                                   final ApiCallback<AutoCompleteResponse> callback) {

        // Query values are percent-encoded by Uri.Builder, so input "a b" is sent as input=a%20b;
        // location is passed through as given.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(GOOGLE_API.getScheme())
                .encodedAuthority(GOOGLE_API.getEncodedAuthority())
                .appendPath("maps")
                .appendPath("api")
                .appendPath("place")
                .appendPath("autocomplete")
                .appendPath("json")
                .appendQueryParameter("location", location)
                .appendQueryParameter("input", searchString)
                .appendQueryParameter("language", "en")
                .appendQueryParameter("components", "country:kw")
                .appendQueryParameter("key", intKey);

        Call<AutoCompleteResponse> call;
        call = appController.getApiService().autoComplete(builder.toString());
        call.enqueue(new Callback<AutoCompleteResponse>() {
            @Override
            public void onResponse(Call<AutoCompleteResponse> call, Response<AutoCompleteResponse> res) {
                AutoCompleteResponse response = res.body();
                if (response != null && res.isSuccessful()) {
                    if (response.status.equals("OK")) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } else {
                    callback.onError(response);
                }
            }

            @Override
            public void onFailure(Call<AutoCompleteResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;
    }

    /**
     * Resolves a place id to coordinates. Every unsuccessful outcome, including a transport
     * failure, reaches onError(null).
     */
    public void placeDetails(String placeId,
                             final ApiCallback<PlaceDetailsResponse> callback) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(GOOGLE_API.getScheme())
                .encodedAuthority(GOOGLE_API.getEncodedAuthority())
                .appendPath("maps")
                .appendPath("api")
                .appendPath("place")
                .appendPath("details")
                .appendPath("json")
                .appendQueryParameter("placeid", placeId)
                .appendQueryParameter("key", intKey);

        Call<PlaceDetailsResponse> call;
        call = appController.getApiService().getPlaceDetails(builder.toString());
        call.enqueue(new Callback<PlaceDetailsResponse>() {
            @Override
            public void onResponse(Call<PlaceDetailsResponse> call, Response<PlaceDetailsResponse> res) {
                PlaceDetailsResponse response = res.body();
                // A 2xx body is passed on without checking its status, so onSuccess can receive a
                // reply whose result is null.
                if (response != null && res.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(null);
                }
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<PlaceDetailsResponse> call, Throwable t) {
                pendingCalls.remove(call);
                callback.onError(null);
            }
        });

        pendingCalls.add(call);

    }

    /**
     * Requests a route from origin to destination departing at time, which is sent unchanged as
     * departure_time; the pessimistic traffic model applies to the duration_in_traffic values that
     * DirectionModel sums.
     */
    public void directions(String origin,
                           String destination,
                           long time,
                           final ApiCallback<DirectionModel> callback) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(GOOGLE_API.getScheme())
                .encodedAuthority(GOOGLE_API.getEncodedAuthority())
                .appendPath("maps")
                .appendPath("api")
                .appendPath("directions")
                .appendPath("json")
                .appendQueryParameter("origin", origin)
                .appendQueryParameter("destination", destination)
                .appendQueryParameter("departure_time", Long.toString(time))
                .appendQueryParameter("traffic_model", "pessimistic")
                .appendQueryParameter("key", assetKey);

        Call<DirectionModel> call;
        call = appController.getApiService().getDirections(builder.toString());
        call.enqueue(new Callback<DirectionModel>() {
            @Override
            public void onResponse(Call<DirectionModel> call, Response<DirectionModel> res) {
                DirectionModel response = res.body();
                if (res.isSuccessful() && response != null) {
                    // A non-OK status still reaches onError with the parsed body.
                    if (response.status.equalsIgnoreCase("ok")) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } else {
                    // A non-2xx reply arrives here with response null, since Retrofit leaves
                    // body() null then.
                    callback.onError(response);
                }
                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<DirectionModel> call, Throwable t) {
                pendingCalls.remove(call);
                callback.onFailure(t);
            }
        });

        pendingCalls.add(call);
    }

    /**
     * Requests metric distances and durations between origins and destinations, each sent as one
     * string exactly as given and signed with assetKey.
     */
    public void distanceMatrix(String origins,
                               String destinations,
                               final ApiCallback<DistanceMatrixResponse> callback) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(GOOGLE_API.getScheme())
                .encodedAuthority(GOOGLE_API.getEncodedAuthority())
                .appendPath("maps")
                .appendPath("api")
                .appendPath("distancematrix")
                .appendPath("json")
                .appendQueryParameter("origins", origins)
                .appendQueryParameter("destinations", destinations)
                .appendQueryParameter("units", "metric")
                .appendQueryParameter("key", assetKey);

        Call<DistanceMatrixResponse> call;
        call = appController.getApiService().getDistanceMatrix(builder.toString());
        call.enqueue(new Callback<DistanceMatrixResponse>() {
            @Override
            public void onResponse(Call<DistanceMatrixResponse> call, Response<DistanceMatrixResponse> res) {
                DistanceMatrixResponse response = res.body();
                if (response != null && res.isSuccessful()) {
                    // The status check ignores case here, as in directions, while autoComplete and
                    // nearbyPlaces need exactly OK.
                    if (response.status.equalsIgnoreCase("ok")) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } else {
                    callback.onError(response);
                }

                pendingCalls.remove(call);
            }

            @Override
            public void onFailure(Call<DistanceMatrixResponse> call, Throwable t) {
                pendingCalls.remove(call);
                callback.onFailure(t);
            }
        });

    }

    /**
     * Searches a radius of 35000 metres, i.e. 35 km. Any parsed body is routed by its status, and
     * a missing body gives onError(null).
     */
    public void nearbyPlaces(Double latitude,
                             Double longitude,
                             final ApiCallback<NearbyPlaceResponse> callback) {

        // latitude and longitude are boxed, so a null is written as the text null in the location
        // parameter.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(GOOGLE_API.getScheme())
                .encodedAuthority(GOOGLE_API.getEncodedAuthority())
                .appendPath("maps")
                .appendPath("api")
                .appendPath("place")
                .appendPath("nearbysearch")
                .appendPath("json")
                .appendQueryParameter("location", latitude + "," + longitude)
                .appendQueryParameter("radius", String.valueOf(35000))
                .appendQueryParameter("sensor", "false")
                .appendQueryParameter("key", intKey);

        // The call is neither returned nor added to pendingCalls, so neither the caller nor cancel
        // can stop it once enqueued.
        appController.getApiService().getNearbyPlaces(builder.toString()).enqueue(new Callback<NearbyPlaceResponse>() {
            @Override
            public void onResponse(Call<NearbyPlaceResponse> call, Response<NearbyPlaceResponse> res) {
                NearbyPlaceResponse response = res.body();
                if (response != null) {
                    if (response.getStatus().equals("OK")) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }

                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<NearbyPlaceResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Static, so it holds the helper explicitly; as a nested class it reads and writes the
     * helper's private fields directly. It takes no input and reads the coordinates from the
     * helper when it runs.
     */
    private static class GeocodeTask extends AsyncTask<Void, LatLng, List<Address>> {

        private DirectionsHelper helper;

        GeocodeTask(DirectionsHelper helper) {
            this.helper = helper;
        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            List<Address> addressList = null;
            try {
                // Asks for at most one address at the helper's current coordinates.
                addressList = helper.geocoder.getFromLocation(helper.latitude, helper.longitude, 1);
            } catch (IOException | IllegalArgumentException exception) {
                return null;
            }
            return addressList;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);

            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                // locality is copied only while empty; since fetchLocation empties it for new
                // coordinates, the Geocoder's value stays unless a later web reply has an
                // administrative level to replace it.
                if (TextUtils.isEmpty(helper.locality)) {
                    helper.locality = address.getLocality();
                }

                // Without useSubLocality, subLocality stays empty here and only the web API path
                // can fill it.
                if (TextUtils.isEmpty(helper.subLocality) && helper.useSubLocality) {
                    helper.subLocality = address.getSubLocality();
                }
                // country is overwritten every time and is null when the Address has none.
                helper.country = address.getCountryName();
                StringBuilder stringBuilder = new StringBuilder();
                // -1 means the address has no lines, and helper.address then stays empty. Lines
                // are joined with ", ", so "A" and "B" give "A, B".
                int max = address.getMaxAddressLineIndex();
                if (max != -1) {
                    for (int i = 0; i <= max; i++) {
                        stringBuilder.append(address.getAddressLine(i));
                        if (max != i) {
                            stringBuilder.append(", ");
                        }
                    }
                    helper.address = stringBuilder.toString();
                }
                Logger.log(TAG, helper.address + helper.locality + "," + helper.subLocality);
                // A hit without address lines still falls back to the web API, which keeps the
                // parts set above unless its reply overwrites them.
                if (TextUtils.isEmpty(helper.address)) {
                    helper.reverseGeocode(helper.latitude, helper.longitude);
                } else {
                    // Success is reported with the helper's current coordinates as slots 3 and 4.
                    helper.deliverResult(helper.latitude, helper.longitude, true);
                }
            } else {
                // No address at all: the web API path takes over and delivers success or error
                // itself.
                helper.reverseGeocode(helper.latitude, helper.longitude);
            }

        }
    }

}
