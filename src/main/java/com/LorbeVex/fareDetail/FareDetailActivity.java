/*
 * Shows the fare breakdown for one car model, chosen by the id passed in the intent. The model
 * list is parsed from the JSON stored in preferences under "car_model". The first model whose
 * get_id() matches fills the labels and values, and the calculation type picks between two layouts
 * of the same rows. Type 2 hides the extra km row. The model's hourly fare map feeds the list
 * through the inner adapter, in ascending key order.
 */
package com.LorbeVex.fareDetail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FareDetailActivity extends BaseActivity {

    /**
     * @param context       - activity context
     * @param modelId       -  model ID to be displayed
     * @param fareCalcModel - fare calculation type
     */
    public static void launch(final Activity context, final int modelId, final int fareCalcModel) {
        final Intent intent = new Intent(context, FareDetailActivity.class);
        intent.putExtra("extra_text", modelId);
        intent.putExtra("fr_cal_ty", fareCalcModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fare_det);
        Intent intent = getIntent();
        // The id defaults to 1 when the extra is missing.
        int id = intent.getIntExtra("extra_text", 1);
        // A missing type defaults to 2, which selects the first layout branch below.
        int calcType = intent.getIntExtra("fr_cal_ty", 2);

        // The list comes from preferences, not from the intent. If it is empty or missing, nothing
        // below runs and the views keep their layout values.
        String modelText = AppController.getInstance().getPreferenceStore().getString("car_model");
        FrameLayout FareKmLayout;
        TextView fixFareLabel, freeWaitingLabel, waitingChargeLabel, minFareLabel, airportLabel;
        TextView modelNameText, baseFareText, freeWaitingText, waitingChargeText, minFareText, kmLabel, kmText, airportText;
        ImageView imgBackFareDetail, carImage;
        ListView fareList;

        FareKmLayout = (FrameLayout) findViewById(R.id.lay_ln_km);
        fixFareLabel = (FontTextView) findViewById(R.id.tv_mins_lbl);
        freeWaitingLabel = (FontTextView) findViewById(R.id.tv_wai_fre_lbl);
        waitingChargeLabel = (FontTextView) findViewById(R.id.tv_wait_chr_lbl);
        minFareLabel = (FontTextView) findViewById(R.id.tv_min_lbl);
        airportLabel = (FontTextView) findViewById(R.id.tv_air_lbl);
        kmLabel = (FontTextView) findViewById(R.id.tv_km_lbl);
        kmText = (FontTextView) findViewById(R.id.tv_km);
        modelNameText = (FontTextView) findViewById(R.id.tv_modelName);
        baseFareText = (FontTextView) findViewById(R.id.tv_basefare);
        freeWaitingText = (FontTextView) findViewById(R.id.tv_waitingtime);
        waitingChargeText = (FontTextView) findViewById(R.id.tv_waitingCharge);
        minFareText = (FontTextView) findViewById(R.id.tv_minfare);
        carImage = (ImageView) findViewById(R.id.iv_Taxi);
        airportText = (FontTextView) findViewById(R.id.tv_airport);
        imgBackFareDetail = (ImageView) findViewById(R.id.iv_back);
        fareList = (ListView) findViewById(R.id.lv_fare);
        imgBackFareDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // If no model matches the id, the views likewise keep their layout values.
        if (!TextUtils.isEmpty(modelText)) {
            ArrayList<GetCoreResponse.ModelDetails> models = new Gson().fromJson(modelText, new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {
            }.getType());
            for (GetCoreResponse.ModelDetails details : models) {
                // Matching uses get_id(), while FarePresenterImpl keys its models by
                // getModel_id().
                if (details.get_id() == id) {
                    // The Arabic model name is chosen when the app reports Arabic.
                    modelNameText.setText(AppController.getInstance().isArabic() ? details.getModel_name_ar() : details.getModel_name());
                    Glide.with(this).load(details.getModel_image_fare()).into(carImage);
                    SparseArray<String> values = new SparseArray<>();
                    // SparseArray keeps its keys sorted, so the rows follow key order whatever the
                    // map's order. Example: keys 9, 1, 5 become positions 0, 1, 2 holding keys 1,
                    // 5, 9.
                    for (Integer key : details.getHourly_fare_list().keySet())
                        values.put(key, AppUtils.formatDouble(details.getHourly_fare_list().get(key)));
                    // The currency resource is used as a format pattern that takes the amount as
                    // its argument.
                    String currency = getString(R.string.currency);
                    fareList.setAdapter(new FareDetailAdapter(values, LayoutInflater.from(this)));
                    // With type 2 each row shows its own fare. The km row is hidden because only
                    // the other branch fills it.
                    if (calcType == 2) {
                        // The base fare label includes the base minutes through the base_fare
                        // format string.
                        fixFareLabel.setText(String.format(getString(R.string.base_fare), String.valueOf(details.getBase_mins())));
                        freeWaitingLabel.setText(R.string.waiting_fee);
                        waitingChargeLabel.setText(R.string.waiting_charge);
                        minFareLabel.setText(R.string.minimum_fare);
                        airportLabel.setText(R.string.airport_transfer);
                        FareKmLayout.setVisibility(View.GONE);
                        // The base fare is narrowed to float before formatting.
                        baseFareText.setText(String.format(currency, AppUtils.formatDouble(details.getBase_fare().floatValue())));
                        freeWaitingText.setText(String.format(getString(R.string.minsss), details.getWaiting_free()));
                        waitingChargeText.setText(String.format(currency, String.valueOf(details.getWaiting_cost_per_hour())));
                        minFareText.setText(String.format(currency, String.valueOf(details.getMin_fare())));
                        airportText.setText(String.format(currency, String.valueOf(details.getAirport_drop_fare())));
                    } else {
                        // The rows shift in this branch. The free-waiting row shows the minimum
                        // fare, the waiting-charge row shows the km fare above getMin_km, and the
                        // minimum-fare row shows the airport fare. The airport row shows the free
                        // waiting time, and the km row shows the waiting charge.
                        fixFareLabel.setText(String.format(getString(R.string.base_km),
                                (AppUtils.formatDouble(details.getMin_km()))));
                        freeWaitingLabel.setText(R.string.minimum_fare);
                        waitingChargeLabel.setText(String.format(getString(R.string.km_fare),
                                AppUtils.formatDouble(details.getMin_km())));
                        minFareLabel.setText(R.string.airport_transfer);
                        airportLabel.setText(R.string.waiting_fee_km);
                        FareKmLayout.setVisibility(View.VISIBLE);
                        kmLabel.setText(R.string.waiting_charge);
                        baseFareText.setText(String.format(currency, AppUtils.formatDouble(details.getBase_fare().floatValue())));
                        freeWaitingText.setText(String.format(currency, AppUtils.formatDouble(details.getMin_fare())));
                        waitingChargeText.setText(String.format(currency, String.valueOf(details.getAbove_km())));
                        minFareText.setText(String.format(currency, String.valueOf(details.getAirport_drop_fare())));
                        airportText.setText(String.format(getString(R.string.minsss), String.valueOf(details.getWaiting_free())));
                        kmText.setText(String.format(currency, String.valueOf(details.getWaiting_cost_per_hour())));
                    }
                    // Stopping here keeps the first match even if later models share the id.
                    break;
                }
            }
        }
    }

    /**
     * One row per hourly fare entry, in the SparseArray's key order. getItem and getItemId return
     * fixed values, so the list relies only on getView.
     */
    private class FareDetailAdapter extends BaseAdapter {

        /**
         * These are the second format arguments for the three section titles, in the order keys 1,
         * 5 and 9 use them.
         */
        private String[] hourOptions = {"10", "15", "20"};
        private SparseArray<String> values;
        private LayoutInflater inflater;
        private Resources resources;

        FareDetailAdapter(SparseArray<String> values, LayoutInflater inflater) {
            this.values = values;
            this.inflater = inflater;
            resources = getResources();
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once, and their views are cached in a ViewHolder stored as the
            // tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_fare_hr, parent, false);
                holder.keyText = (FontTextView) convertView.findViewById(R.id.tv_key);
                holder.valueText = (FontTextView) convertView.findViewById(R.id.tv_val);
                holder.titleText = (FontTextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The map key, not the position, decides whether the row gets a section title.
            int key = values.keyAt(position);
            // Keys 1, 5 and 9 show a title from disPlurals with quantity 1, 2 or 3. Example: key 5
            // gives quantity 2 with the arguments 5 and "15".
            switch (key) {
                case 1: {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(resources.getQuantityString(R.plurals.disPlurals, 1, key, hourOptions[0]));
                    break;
                }
                case 5: {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(resources.getQuantityString(R.plurals.disPlurals, 2, key, hourOptions[1]));
                    break;
                }
                case 9: {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(resources.getQuantityString(R.plurals.disPlurals, 3, key, hourOptions[2]));
                    break;
                }
                default: {
                    // The title must be hidden explicitly, because a recycled row may still show
                    // one from an earlier key.
                    holder.titleText.setVisibility(View.GONE);
                    break;
                }

            }
            // The plural quantity comes from the position, while the format argument is the key.
            // Example: position 0 holding key 1 uses quantity 1 with the argument 1.
            holder.keyText.setText(resources.getQuantityString(R.plurals.faresPlurals, position + 1, key));
            // The value is the string already formatted by AppUtils.formatDouble when the
            // SparseArray was built.
            holder.valueText.setText(values.valueAt(position));
            return convertView;
        }

        class ViewHolder {
            FontTextView keyText;
            FontTextView valueText;
            FontTextView titleText;
        }
    }
}
