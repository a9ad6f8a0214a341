/*
 * View contract the fare presenter drives: a loading indicator and the model list to show.
 */
package com.LorbeVex.fare;

import com.LorbeVex.BaseView;
import com.LorbeVex.splash.model.data.GetCoreResponse;

import java.util.ArrayList;

public interface FareView extends BaseView<FarePresenter> {

    void showLoading(boolean state);

    void showModels(ArrayList<GetCoreResponse.ModelDetails> models);

}
