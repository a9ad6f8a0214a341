/*
 * Lists saved favourite places and sends the chosen one back to the place picker fragment. The
 * isDropMode flag, fixed when the adapter is built, picks the marker icon and which place fields a
 * row shows. Pickup mode always uses the pickup place; drop mode uses the drop place and falls
 * back to the pickup place when the drop name is empty. The tap handler makes the same choice,
 * reading the row index from the tag on the row layout, so the name and coordinates sent to
 * showPlace match what the row displays.
 */
package com.LorbeVex.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LorbeVex.R;
import com.LorbeVex.placepicker.PlacePickerFragment;
import com.LorbeVex.placepicker.model.data.FavouritePlaceResponse;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class FavouritePlaceAdapter extends BaseAdapter {
    private PlacePickerFragment fragment;
    /**
     * The caller's list, held by reference. Positions from getView and from the layout tag index
     * into it.
     */
    private ArrayList<FavouritePlaceResponse.Detail> places;

    private LayoutInflater inflater;
    private boolean isDropMode;

    public FavouritePlaceAdapter(PlacePickerFragment fragment,
                                 ArrayList<FavouritePlaceResponse.Detail> places, boolean isDropPlace) {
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
        FavouritePlaceViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_favouriteplaces, parent, false);
            viewHolder = new FavouritePlaceViewHolder();
            viewHolder.locationTypeView = (FontTextView) convertView.findViewById(R.id.tv_favourite);
            viewHolder.placeView = (FontTextView) convertView.findViewById(R.id.tv_location);
            viewHolder.markerImage = (ImageView) convertView.findViewById(R.id.iv_marker);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_favlist);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FavouritePlaceViewHolder) convertView.getTag();
        }
        // A binding exception, such as one from a null entry, is printed and the row keeps what it
        // had. The tag and listener below are still set.
        try {
            viewHolder.locationTypeView.setText(places.get(position).getFav_loction_type());
            viewHolder.placeView.setText(places.get(position).getP_favourite_place());
            // Both branches set the marker background, so a recycled row never keeps the icon from
            // the other mode.
            if (!isDropMode) {
                viewHolder.markerImage.setBackgroundResource(R.drawable.ic_placepicker_pickup);
                viewHolder.placeView.setText(places.get(position).getP_favourite_place());
            } else {
                viewHolder.markerImage.setBackgroundResource(R.drawable.ic_placepicker_drop);
                // Drop mode shows the pickup place name when the drop name is null or empty.
                if (TextUtils.isEmpty(places.get(position).getD_favourite_place())) {
                    viewHolder.placeView.setText(places.get(position).getP_favourite_place());
                } else {
                    viewHolder.placeView.setText(places.get(position).getD_favourite_place());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set again on every bind because the listener reads the index from this tag, not from the
        // captured position.
        viewHolder.layout.setTag(position);


        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                String place = "";
                LatLng latLng = null;
                if (!isDropMode) {
                    place = places.get(position).getP_favourite_place();
                    // Coordinates are parsed only when the row is tapped. In pickup mode they
                    // always come from the pickup fields.
                    latLng = new LatLng(Double.parseDouble(places.get(position).getP_fav_latitude()),
                            Double.parseDouble(places.get(position).getP_fav_longtitute()));
                } else if (TextUtils.isEmpty(places.get(position).getD_favourite_place())) {
                    place = places.get(position).getP_favourite_place();
                    latLng = new LatLng(Double.parseDouble(places.get(position).getP_fav_latitude()),
                            Double.parseDouble(places.get(position).getP_fav_longtitute()));
                } else {
                    place = places.get(position).getD_favourite_place();
                    // The drop name goes with the drop latitude and longitude. An unparsable value
                    // throws inside the click handler.
                    latLng = new LatLng(Double.parseDouble(places.get(position).getD_fav_latitude()),
                            Double.parseDouble(places.get(position).getD_fav_longtitute()));
                }
                // Sends the place name and its coordinates to the fragment. latLng is never null
                // here, because every branch either sets it or throws first.
                fragment.showPlace(place, latLng, false);
            }
        });
        return convertView;
    }

    private class FavouritePlaceViewHolder {
        FontTextView locationTypeView;
        FontTextView placeView;
        ImageView markerImage;
        LinearLayout layout;
    }
}
