/*
 * Loads fares for the car models given as JSON and merges surge prices from a remote lookup into
 * them. The constructor parses the list once, and each start() call then issues a new request. All
 * three callback paths end the same way, by showing the list and hiding the loader. The surge path
 * also writes a surge display fare onto the matching model objects first. Those objects live in
 * models across calls, so a fare set by an earlier start stays on them.
 */
package com.LorbeVex.fare;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.LorbeVex.book.model.data.NearestDriverListResponse;
import com.LorbeVex.fare.model.data.FareModelRequest;
import com.LorbeVex.fare.model.data.FareModelResponse;
import com.LorbeVex.fare.remote.FareRemoteSource;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class FarePresenterImpl implements FarePresenter {

    private final FareView view;
    private final FareRemoteSource remoteSource;
    /**
     * This empty list stays in place when the constructor gets an empty or null string.
     */
    private ArrayList<GetCoreResponse.ModelDetails> models = new ArrayList<>();
    private final double latitude;
    private final double longitude;

    /**
     * Constructing this object is enough to wire the view. An empty model list string leaves
     * models an empty list.
     */
    FarePresenterImpl(@NonNull FareView view,
                      @NonNull String currency,
                      @NonNull String modelList,
                      @NonNull FareRemoteSource remoteSource,
                      double latitude,
                      double longitude) {
        this.view = view;
        view.setPresenter(this);
        this.remoteSource = remoteSource;
        this.latitude = latitude;
        this.longitude = longitude;
        if (!TextUtils.isEmpty(modelList)) {
            // Gson reads the JSON array into ModelDetails objects, and the TypeToken keeps the
            // generic element type.
            models = new Gson().fromJson(modelList, new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {
            }.getType());
        }
    }

    @Override
    public void start() {
        view.showLoading(true);
        // The map indexes the same objects held in models by model_id, so edits made through it
        // show up in the list. If two models share an id, the later one overwrites the earlier one
        // and only it gets a surge fare.
        final HashMap<Integer, GetCoreResponse.ModelDetails> modelMap = new HashMap<>();
        for (GetCoreResponse.ModelDetails details : models)
            modelMap.put(details.getModel_id(), details);
        // The remote source adds passenger_id to this request before sending it.
        FareModelRequest param = new FareModelRequest();
        param.latitude = latitude;
        param.longitude = longitude;
        remoteSource.fetchFare(new ApiCallback<FareModelResponse>() {
            @Override
            public void onSuccess(FareModelResponse data) {
                // Copy the surge display fare onto the matching models when surge pricing is active
                ArrayList<NearestDriverListResponse.ModelInfo> modelInfos = data.detail != null ? data.detail.modelInfos : null;
                if (modelInfos != null && modelInfos.size() > 0) {
                    for (NearestDriverListResponse.ModelInfo modelInfo : modelInfos) {
                        if (modelInfo.surgePricingInfo != null && modelInfo.surgePricingInfo.size() > 0) {
                            // Example: models with ids 3 and 7, and a reply holding model_id 7
                            // with status "A" and one surge entry. Only model 7 gets that entry's
                            // displayFare, and model 3 stays unchanged.
                            GetCoreResponse.ModelDetails modelDetails = modelMap.get(modelInfo.model_id);
                            if (modelDetails != null && modelInfo.surge_pricing_status.equalsIgnoreCase("A"))
                                modelDetails.surgePriceDisplayFare = modelInfo.surgePricingInfo.get(0).displayFare;
                        }
                    }
                }
                // Clearing the map only drops the map's references; the models themselves stay in
                // the list.
                modelMap.clear();
                view.showModels(models);
                view.showLoading(false);
            }

            @Override
            public void onFailure(Throwable e) {
                // On a transport failure the list is still shown, with whatever surge fares the
                // models already hold.
                view.showModels(models);
                view.showLoading(false);
            }

            @Override
            public void onError(FareModelResponse data) {
                // Any other reply still shows the list, without surge fares.
                view.showModels(models);
                view.showLoading(false);
            }
        }, param);
    }
}
