/*
 * Builds ListView rows that describe each vehicle model's fares. getView creates a view holder
 * once per inflated row and keeps it in the view's tag for reuse. It then fills the same text
 * views in one of two arrangements chosen by type: type 2 shows time-based fares and hides the km
 * row, and any other value shows distance-based fares. Amounts go through the currency format
 * string. A hidden "More" link carries the model id, and the adapter's own onClick uses it to open
 * FareDetailActivity with the same type. The vehicle image is loaded with Glide using one shared
 * set of request options.
 */
package com.LorbeVex.adapter;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.fare.FareFragment;
import com.LorbeVex.fareDetail.FareDetailActivity;
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * The Fare adapter.
 */
public class FareAdapter extends BaseAdapter implements View.OnClickListener {
    private FareFragment host;
    private ArrayList<GetCoreResponse.ModelDetails> models;
    private LayoutInflater inflater;
    /**
     * A format string from resources, applied with String.format to one argument. Each amount is
     * turned into a string before it is passed in.
     */
    private String currency;
    /**
     * Set only in the constructor. Every row therefore takes the same branch in getView, and text
     * views that one branch skips never keep values from the other branch.
     */
    private int type;
    /**
     * Built once and applied to every image load: everything is cached on disk, and the same car
     * drawable serves as placeholder and as error image.
     */
    private RequestOptions requestOptions;

    /**
     * Instantiates a new Fare adapter.
     *
     * @param host   the host
     * @param models the models
     * @param type   the fare type
     */
    public FareAdapter(FareFragment host, ArrayList<GetCoreResponse.ModelDetails> models, int type) {
        this.host = host;
        this.models = models;
        // getString needs the fragment attached, so the adapter must be created while it is.
        currency = host.getString(R.string.currency);
        this.type = type;
        inflater = LayoutInflater.from(host.getContext());
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_car_vc).placeholder(R.drawable.ic_car_vc);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View v, ViewGroup group) {
        FareViewHolder holder;
        // Only a fresh row pays for the findViewById lookups. A recycled row reuses the holder
        // from its tag, so every visibility change below must be set in both branches. kmLayout
        // and surgePriceLayout follow this rule.
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_fare, group, false);
            holder = new FareViewHolder();
            holder.kmLayout = (LinearLayout) v.findViewById(R.id.lay_ln_km);
            holder.minsLabel = (FontTextView) v
                    .findViewById(R.id.tv_mins_lbl);
            holder.farePerMinute = (FontTextView) v
                    .findViewById(R.id.tv_FarePerMinute);
            holder.waitingFreeLabel = (FontTextView) v
                    .findViewById(R.id.tv_wai_fre_lbl);
            holder.waitingChargeLabel = (FontTextView) v
                    .findViewById(R.id.tv_wait_chr_lbl);
            holder.minLabel = (FontTextView) v
                    .findViewById(R.id.tv_min_lbl);
            holder.airLabel = (FontTextView) v
                    .findViewById(R.id.tv_air_lbl);
            holder.kmLabel = (FontTextView) v
                    .findViewById(R.id.tv_km_lbl);
            holder.hourRate = (FontTextView) v
                    .findViewById(R.id.tv_hour_rate);
            holder.modelName = (FontTextView) v
                    .findViewById(R.id.tv_modelName);
            holder.categoryName = (FontTextView) v
                    .findViewById(R.id.tv_categoryName);

            holder.baseFare = (FontTextView) v
                    .findViewById(R.id.tv_basefare);
            holder.farePerMinuteAmount = (FontTextView) v
                    .findViewById(R.id.tv_FarePerMinute_amt);
            holder.waitingTime = (FontTextView) v
                    .findViewById(R.id.tv_waitingtime);
            holder.waitingCharge = (FontTextView) v
                    .findViewById(R.id.tv_waitingCharge);
            holder.minFare = (FontTextView) v.findViewById(R.id.tv_minfare);
            holder.kmText = (FontTextView) v.findViewById(R.id.tv_km);

            holder.taxiImage = (ImageView) v.findViewById(R.id.iv_Taxi);

            holder.moreLabel = (FontTextView) v.findViewById(R.id.tv_more);
            holder.airportLabel = (FontTextView) v.findViewById(R.id.tv_airport);


            holder.surgePriceLayout = (LinearLayout) v.findViewById(R.id.ll_surge_price);
            holder.surgePriceLabel = (FontTextView) v.findViewById(R.id.tv_Surge_Price);
            holder.surgePriceAmount = (FontTextView) v.findViewById(R.id.tv_Surge_Price_amt);


            v.setTag(holder);
        } else {
            holder = (FareViewHolder) v.getTag();
        }

        // Fields from the row.
        try {

            GetCoreResponse.ModelDetails model = models.get(i);

            // Time-based arrangement: labels name base minutes, per-minute fare, waiting and
            // hourly rates.
            if (type == 2) {
                holder.minsLabel.setText(String.format(host.getString(R.string.base_fare),
                        String.valueOf(model.getBase_mins())));
                // The format receives the per-minute time first and the base minutes second.
                holder.farePerMinute.setText(String.format(host.getString(R.string.fare_per_minute_info),
                        String.valueOf(model.getPer_min_time()), String.valueOf(model.getBase_mins())));
                holder.waitingFreeLabel.setText(R.string.waiting_fare_info);
                holder.waitingChargeLabel.setText(R.string.waiting_charge_per_minute);
                holder.minLabel.setText(R.string.minimum_fare);
                holder.airLabel.setText(R.string.airport_transfer);
                // The km row has no value in this arrangement, so it is hidden. The other branch
                // shows it again on recycled rows.
                holder.kmLayout.setVisibility(View.GONE);


                holder.baseFare.setText(String.format(currency,
                        AppUtils.formatDouble(model.getBase_fare().floatValue())));
                // The waiting-free value goes into the minutes format as is, without number
                // formatting.
                holder.waitingTime.setText(String.format(host.getString(R.string.minsss), model.getWaiting_free()));
                holder.waitingCharge.setText(String.format(currency, AppUtils.formatMinutes(model.getWaiting_cost_per_hour())));
                holder.minFare.setText(String.format(currency, AppUtils.formatDouble(model.getMin_fare())));
                holder.airportLabel.setText(String.format(currency,
                        AppUtils.formatDouble(model.getAirport_drop_fare())));
                // Reads element 1 of the hourly fare list. A list with fewer than two entries
                // throws here. The catch then skips the per-minute amount, the surge row, the
                // names, the More link and the image for this row.
                holder.hourRate.setText(String.format(currency,
                        String.valueOf(model.getHourly_fare_list().get(1))));
                holder.farePerMinuteAmount.setText(String.format(currency,
                        AppUtils.formatDouble(model.getPer_minutes_fare().floatValue())));
            } else {

                // Distance-based arrangement. The same views are reused for other fields:
                // waitingFreeLabel/waitingTime show the minimum fare,
                // waitingChargeLabel/waitingCharge the per-km fare, minLabel/minFare the airport
                // transfer, airLabel/airportLabel the waiting-free minutes, and kmLabel/kmText the
                // waiting charge.
                holder.minsLabel.setText(String.format(host.getString(R.string.base_km),
                        AppUtils.formatDouble(model.getMin_km())));

                holder.waitingFreeLabel
                        .setText(R.string.minimum_fare);
                holder.waitingChargeLabel.setText(String.format(host.getString(R.string.km_fare), AppUtils.formatDouble(model.getMin_km())));
                holder.minLabel
                        .setText(R.string.airport_transfer);
                holder.airLabel.setText(R.string.waiting_fee_km);

                holder.kmLayout.setVisibility(View.VISIBLE);
                holder.kmLabel.setText(R.string.waiting_charge);

                holder.baseFare.setText(String.format(currency,
                        AppUtils.formatDouble(model.getBase_fare().floatValue())));
                holder.waitingTime.setText(String.format(currency,
                        AppUtils.formatDouble(model.getMin_fare())));
                // above_km is shown with String.valueOf, not formatDouble, so it keeps Java's
                // default number text.
                holder.waitingCharge.setText(String.format(
                        currency, String.valueOf(model.getAbove_km())));
                holder.minFare.setText(String.format(currency,
                        AppUtils.formatDouble(model.getAirport_drop_fare())));
                holder.airportLabel.setText(String.format(host.getString(R.string.minsss),
                        String.valueOf(model.getWaiting_free())));
                holder.kmText.setText(String.format(currency,
                        AppUtils.formatDouble(model.getWaiting_cost_per_hour())));

            }


            // The surge row appears only when the display text is neither null nor empty. Its
            // amount shows the base fare, and its label shows the surge text itself.
            if(TextUtils.isEmpty(model.surgePriceDisplayFare)){
                holder.surgePriceLayout.setVisibility(View.GONE);
            } else {
                holder.surgePriceLayout.setVisibility(View.VISIBLE);
                holder.surgePriceAmount.setText(String.format(currency,
                        AppUtils.formatDouble(model.getBase_fare().floatValue())));
                holder.surgePriceLabel.setText(model.surgePriceDisplayFare);
            }

            // The Arabic model name is used when the app runs in Arabic. The category name has a
            // single variant.
            if (!AppController.getInstance().isArabic())
                holder.modelName.setText(models.get(i).getModel_name());
            else
                holder.modelName.setText(models.get(i).getModel_name_ar());
            holder.categoryName.setText(models.get(i).getCategory_name());

            // The link is hidden but still gets its text, tag and listener, so making it visible
            // is enough to enable it.
            holder.moreLabel.setVisibility(View.GONE);

            // Html.fromHtml builds an underlined, coloured span, and SPANNABLE keeps that styling
            // in the view.
            holder.moreLabel.setText(Html.fromHtml(
                    "<u><font color='#2da8f3'>More</font></u>."),
                    TextView.BufferType.SPANNABLE);

            // The model id travels in the tag; onClick casts it back to Integer.
            holder.moreLabel.setTag(model.get_id());
            holder.moreLabel.setOnClickListener(this);

            // Glide.with(host) ties the request to the fragment's lifecycle.
            RequestBuilder<Drawable> requestBuilder =

                    Glide.with(host).load(models.get(i)
                            .getModel_image_fare());

            requestBuilder.apply(

                    requestOptions);


            // Loading into a recycled ImageView replaces any request still pending from its
            // previous row.
            requestBuilder.into(holder.taxiImage);
        } catch (Exception ef) {

        }
        return v;
    }

    @Override
    public void onClick(View view) {
        // The adapter is the listener for every row's link, so the view id decides what to handle.
        // Only tv_more reacts.
        if (view.getId() == R.id.tv_more) {
            FareDetailActivity.launch(host.getActivity(), (Integer) view.getTag(), type);
        }
    }

    /**
     * Caches the row's view lookups so a recycled row skips findViewById.
     */
    private class FareViewHolder {
        FontTextView minsLabel, waitingFreeLabel, waitingChargeLabel, minLabel, airLabel, kmLabel, hourRate;
        FontTextView farePerMinute, farePerMinuteAmount, categoryName, modelName,
                baseFare, waitingTime, waitingCharge, minFare, moreLabel, airportLabel, kmText, surgePriceLabel, surgePriceAmount;
        ImageView taxiImage;
        LinearLayout kmLayout, surgePriceLayout;


    }
}
