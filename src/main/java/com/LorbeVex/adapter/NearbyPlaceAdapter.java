/*
 * Lists nearby place results in the place picker and sends a tapped place back to the fragment.
 * Each row shows the result's name and vicinity, with a pickup or drop marker chosen by
 * isDropMode, which is fixed when the adapter is built. A tap passes the vicinity text, not the
 * name, to showPlace together with the result's geometry location.
 */
package com.LorbeVex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LorbeVex.R;
import com.LorbeVex.placepicker.PlacePickerFragment;
import com.LorbeVex.placepicker.model.data.NearbyPlaceResponse;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class NearbyPlaceAdapter extends BaseAdapter {
    private PlacePickerFragment fragment;
    private ArrayList<NearbyPlaceResponse.Results> places;
    private boolean isDropMode;

    private LayoutInflater inflater;

    public NearbyPlaceAdapter(PlacePickerFragment fragment, ArrayList<NearbyPlaceResponse.Results> places, boolean isDropPlace) {
        this.fragment = fragment;
        this.places = places;
        this.isDropMode = isDropPlace;
        this.inflater = LayoutInflater.from(this.fragment.getContext());
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NearbyPlaceViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_nearbyplaces, parent, false);
            viewHolder = new NearbyPlaceViewHolder();
            viewHolder.nameView = (FontTextView) convertView.findViewById(R.id.p_favourite_place);
            viewHolder.vicinityView = (FontTextView) convertView.findViewById(R.id.fav_loction_type);
            viewHolder.markerImage = (ImageView) convertView.findViewById(R.id.iv_marker);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_nearestLay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NearbyPlaceViewHolder) convertView.getTag();
        }
        // Binding errors are dropped without logging. The row then keeps its earlier text or icon
        // and still gets the click listener.
        try {
            viewHolder.nameView.setText(places.get(position).getName());
            viewHolder.vicinityView.setText(places.get(position).getVicinity());
            viewHolder.markerImage.setBackgroundResource(
                    isDropMode ? R.drawable.ic_placepicker_drop : R.drawable.ic_placepicker_pickup);
        } catch (Exception e) {
        }

        // Unlike the favourite list, this listener uses the position captured at bind time. That
        // value is refreshed on every getView call for the row.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result without geometry or location throws here, inside the click handler,
                // because none of the chained getters is checked.
                LatLng latLng = new LatLng(
                        places.get(position).getGeometry().getLocation().getLat(),
                        places.get(position).getGeometry().getLocation().getLng());

                fragment.showPlace(places.get(position).getVicinity(), latLng, false);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views; one instance sits in the tag of each inflated row.
     */
    private class NearbyPlaceViewHolder {
        FontTextView nameView;
        FontTextView vicinityView;
        ImageView markerImage;
        LinearLayout layout;
    }
}
