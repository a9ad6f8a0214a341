/*
 * Lets the user type a place and pick one of the autocomplete predictions, handing the chosen
 * place id and description to a presenter. init must be called with the location bias and the
 * presenter before the dialog is used. onCreateView builds the views and the places helper, and a
 * text watcher starts one autocomplete call per edit once the text is longer than three
 * characters. Each call's callback refills the shared predictions list that the inner adapter
 * reads, and a tap on a row, found by the position stored in its tag, selects that prediction and
 * closes the dialog. A newer edit or closing the dialog cancels the call in flight.
 */
package com.LorbeVex.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.R;
import com.LorbeVex.placepicker.PlacePickerPresenter;
import com.LorbeVex.utils.ApiCallback;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.utils.googleApi.model.AutoCompleteResponse;
import com.LorbeVex.utils.maps.DirectionsHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Search dialog of the place picker: from the fourth typed character it lists Google predictions
 * biased to the "lat,lng" location given in init. A tapped prediction's place id and description
 * go to the presenter and the dialog closes.
 */
public class PlacePickerDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private String location;
    private PlacePickerPresenter presenter;
    private DirectionsHelper placesApi;
    /**
     * The autocomplete call still running, or null; replaced on each edit and cancelled on
     * dismiss.
     */
    private Call<AutoCompleteResponse> pendingCall;
    /**
     * Shared with the adapter, which reads it for its count and rows; it is cleared and refilled
     * in place, so the adapter always reads this same list object.
     */
    private List<AutoCompleteResponse.PlacePrediction> predictions = new ArrayList<>();
    private PredictionAdapter adapter;
    private FontEditText searchEdit;

    public static PlacePickerDialog newInstance() {
        return new PlacePickerDialog();
    }

    /**
     * The location goes into every autocomplete call; the presenter is used only by
     * onPlaceSelected.
     */
    public void init(String location, PlacePickerPresenter presenter) {
        this.location = location;
        this.presenter = presenter;
    }

    /**
     * Hands the chosen prediction on; the presenter looks up its coordinates.
     */
    protected void onPlaceSelected(String placeId, String description) {
        // Subclasses override this to send the choice elsewhere; this default needs init to have
        // set a non-null presenter.
        presenter.showAddress(placeId, description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dia_place_search, container, false);
        searchEdit = view.findViewById(R.id.et_search);
        RecyclerView placeRecycler = view.findViewById(R.id.rv_place);
        // The back icon shares onClick with the prediction rows; onClick tells them apart by id.
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        // Created here, before the text watcher is added, so the watcher always finds it set.
        placesApi = new DirectionsHelper();
        adapter = new PredictionAdapter();
        placeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        placeRecycler.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An older call still in flight must not replace the predictions for this text.
                if (pendingCall != null) {
                    pendingCall.cancel();
                    pendingCall = null;
                }
                // Example: a four-character text has length 4 and starts a call, while a
                // three-character one has length 3 and clears the list instead.
                if (s.length() > 3) {
                    pendingCall = placesApi.autoComplete(s.toString(), location, predictionCallback);
                } else {
                    // Short text shows no predictions rather than leaving those of a longer
                    // earlier text.
                    showPredictions(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * A field initializer, so it exists from construction on, before onCreateView passes it to any
     * call.
     */
    private ApiCallback<AutoCompleteResponse> predictionCallback = new ApiCallback<AutoCompleteResponse>() {
        @Override
        public void onSuccess(AutoCompleteResponse response) {
            showPredictions(response.predictions);
        }

        @Override
        public void onError(AutoCompleteResponse response) {
            // Errors and failures both empty the list rather than keep the predictions of an
            // earlier text.
            showPredictions(null);
        }

        @Override
        public void onFailure(Throwable t) {
            showPredictions(null);
        }
    };

    private void showPredictions(List<AutoCompleteResponse.PlacePrediction> predictionList) {
        predictions.clear();
        if (predictionList != null)
            predictions.addAll(predictionList);
        // The whole list is redrawn, which rebinds every row and so refreshes the position tags
        // that onClick relies on.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the back icon is a prediction row, since only rows and the back icon
        // have this listener.
        if (v.getId() != R.id.iv_back) {
            // The tag is the adapter position stored when the row was bound.
            AutoCompleteResponse.PlacePrediction p = predictions.get((int) v.getTag());
            onPlaceSelected(p.place_id, p.description);
        }
        // The keyboard is hidden on both paths before the dialog closes.
        UiUtils.toggleKeyboard(searchEdit, false);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels a call still running so its callback does not refill the list after the dialog
        // has gone.
        if (pendingCall != null)
            pendingCall.cancel();
        super.onDismiss(dialog);
    }

    class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionViewHolder> {

        class PredictionViewHolder extends RecyclerView.ViewHolder {
            FontTextView titleView;
            FontTextView subtitleView;

            PredictionViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                subtitleView = itemView.findViewById(R.id.tv_sub);
            }
        }

        @Override
        public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PredictionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_autocomplete, parent, false));
        }

        @Override
        public void onBindViewHolder(PredictionViewHolder holder, int position) {
            AutoCompleteResponse.PlacePrediction p = predictions.get(position);
            holder.titleView.setText(p.description);
            holder.subtitleView.setText(p.getSub());
            // The position is stored as an Integer tag, which onClick unboxes to index
            // predictions.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(PlacePickerDialog.this);
        }

        @Override
        public int getItemCount() {
            return predictions.size();
        }
    }
}
