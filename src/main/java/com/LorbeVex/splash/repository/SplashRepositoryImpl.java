/*
 * Backs the splash presenter with the package manager, the app's PreferenceStore and the API
 * service. When the core configuration comes back with status 1, fetchCoreSettings copies each
 * setting into preferences. It also tags each car model with a background shape and saves the
 * list-valued settings as JSON, and only then reports success. Other outcomes reach the callback
 * as onError or onFailure without writing anything. The remaining methods read or write single
 * preference keys.
 */
package com.LorbeVex.splash.repository;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.preferences.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashRepositoryImpl implements SplashRepository {

    /**
     * Used only for the package lookup in getVersionCode.
     */
    private Context context;
    /**
     * Taken once from AppController. fetchCoreSettings and isLoggedIn read the store from
     * AppController again when they look up lang and passenger_id.
     */
    private PreferenceStore preferences;

    public SplashRepositoryImpl(Context context) {
        this.context = context;
        preferences = AppController.getInstance().getPreferenceStore();
    }

    /**
     * Returns -1 when this package cannot be found. The presenter's comparison then treats any
     * server version code of 0 or more as newer.
     */
    @Override
    public int getVersionCode() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public void fetchCoreSettings(final ApiCallback<GetCoreResponse> callback) {
        AppController controller = AppController.getInstance();
        // The stored language is sent with the request. On a first launch it has not been chosen
        // yet, because the picker only appears after this fetch succeeds.
        Call<GetCoreResponse> apiCall = controller.getApiService().getCoreConfig(controller.getPreferenceStore().getString("lang"));
        apiCall.enqueue(new Callback<GetCoreResponse>() {
            @Override
            public void onResponse(Call<GetCoreResponse> call, Response<GetCoreResponse> response) {
                // Retrofit leaves the body null for non-2xx replies, so both checks route those
                // replies to onError(null), which the presenter shows as code 503.
                GetCoreResponse coreResponse = response.body();
                if (response.isSuccessful() && coreResponse != null) {
                    // A status other than 1 passes the parsed body to onError, so the server's
                    // message can be shown.
                    if (coreResponse.getStatus() == 1) {
                        GetCoreResponse.Detail detail = coreResponse.getDetail();
                        // Each setting is copied under its own fixed key. Any place that reads
                        // these settings must use the same key strings.
                        preferences.putValue("image_base", detail.getImage_base());
                        preferences.putValue("facebook_share", detail.getFacebook_share());
                        preferences.putValue("twitter_share", detail.getTwitter_share());
                        preferences.putValue("insta_share", detail.getInstagram_share());
                        preferences.putValue("facebook_key", detail.getFacebook_key());
                        preferences.putValue("site_logo", detail.getSite_logo());
                        preferences.putValue("driver_image", detail.getDriver_image());
                        preferences.putValue("About", detail.getAboutpage_description());
                        preferences.putValue("Currency", detail.getSite_currency());
                        preferences.putValue("AdminMail", detail.getAdmin_email());
                        preferences.putValue("Metric", detail.getMetric());
                        preferences.putValue("airport_drop", detail.getAirport_drop());
                        preferences.putValue("airport_pick_up", detail.getAirport_pick_up());
                        preferences.putValue("sitead_image", detail.getSitead_image());
                        preferences.putValue("api_base", detail.getApi_base());
                        preferences.putValue("customer_support", detail.getCustomer_support());
                        preferences.putValue("Cancellation_setting", detail.getCancellation_setting());
                        preferences.putValue("skip_credit", detail.getSkip_credit());
                        preferences.putValue("book_later_interval", detail.getBook_later_interval());
                        preferences.putValue("book_now_interval", detail.getBook_now_interval());
                        preferences.putValue("repeat_trip_interval", detail.getRepeat_trip_interval());
                        preferences.putValue("airport_trip_interval", detail.getAirport_trip_interval());
                        preferences.putValue("mn_rew_pnt", detail.getMinimum_reward_request());
                        preferences.putValue("mn_rew_trip", detail.getReward_per_trip());
                        preferences.putValue("rew_amt", detail.getReward_kwd());
                        preferences.putValue("fr_cal_ty", detail.getFareCalculationType());
                        preferences.putValue("int_key", detail.getInt_key());
                        preferences.putValue("asset_key", detail.getAsset_key());
                        preferences.putValue("dir_api_interval", detail.directions_api_interval);
                        preferences.putValue("nearest_api_interval", detail.nearestdriver_api_interval);

                        // The first four models get shapes one to four in order, and every later
                        // model reuses the first shape. For example, with six models the fifth and
                        // sixth both get ic_shape_one. This runs before car_model is serialized,
                        // so the shapes are saved with the list.
                        int[] bgmShapes = new int[]{R.drawable.ic_shape_one, R.drawable.ic_shape_two, R.drawable.ic_shape_three, R.drawable.ic_shape_four};
                        int modelCount = detail.getModel_details().size();
                        for (int i = 0; i < modelCount; i++) {
                            GetCoreResponse.ModelDetails m = detail.getModel_details().get(i);
                            if (i < 4) {
                                m.setBgmShapeResource(bgmShapes[i]);
                            } else {
                                m.setBgmShapeResource(bgmShapes[0]);
                            }
                        }

                        // Each TypeToken carries the full generic list type to Gson. The three
                        // lists are stored as JSON strings.
                        Gson gson = new Gson();
                        preferences.putValue("airport", gson.toJson(detail.getAirportTerminals(),
                                new TypeToken<ArrayList<GetCoreResponse.AirportTerminal>>() {
                                }.getType()));
                        preferences.putValue("car_model", gson.toJson(detail.getModel_details(),
                                new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {
                                }.getType()));
                        preferences.putValue("cancellation_reasons", gson.toJson(detail.getCancellation_reasons(),
                                new TypeToken<ArrayList<GetCoreResponse.CancellationReasons>>() {
                                }.getType()));
                        preferences.putValue("drivers_unavailable_msg", detail.getDrivers_unavailable_msg());
                        preferences.putValue("luxury_model_msg", detail.getLuxury_model_msg());
                        preferences.putValue("no_service_title", detail.getNo_service_msg_title());
                        preferences.putValue("no_service_tagline_pickup", detail.getNo_service_desc_Pickup());
                        preferences.putValue("no_service_tagline_drop", detail.getNo_service_desc_Drop());
                        // Success is reported only after every value is stored, so screens opened
                        // after navigation find this launch's settings.
                        callback.onSuccess(coreResponse);
                    } else {
                        callback.onError(coreResponse);
                    }
                } else {
                    // unsuccessful or empty response
                    callback.onError(null);
                }
            }

            // I/O or conversion failures reach the presenter through onFailure, which shows them
            // as code 400.
            @Override
            public void onFailure(Call<GetCoreResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void saveSetting(String key, String value) {
        preferences.putValue(key, value);
    }

    @Override
    public void setLanguage(String lang) {
        preferences.putValue("lang", lang);
    }

    /**
     * A non-empty stored passenger_id counts as logged in; a null or empty one does not.
     */
    @Override
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppController.getInstance().getPreferenceStore().getString("passenger_id"));
    }

    /**
     * Reads the key that setLanguage writes. A null or empty result makes the fragment show the
     * language picker.
     */
    @Override
    public String getLanguage() {
        return preferences.getString("lang");
    }
}
