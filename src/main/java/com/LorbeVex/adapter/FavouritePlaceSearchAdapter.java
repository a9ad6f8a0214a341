/*
 * Shows a list of saved favourite places in a RecyclerView and, when a row is tapped, hands that
 * place's name and coordinates to the owning PlaceSearchFragment through setPlace, then hides the
 * keyboard. The useDestination flag is set by the constructor or by updatePlaces, and it decides,
 * for both the row text and the tap, whether a row uses its destination fields or its pickup
 * fields. Destination fields are used only when the flag is on and the destination name is not
 * empty. The list and flag are read again at tap time, so a tap after updatePlaces sees the new
 * data.
 */
package com.LorbeVex.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.R;
import com.LorbeVex.placesearch.PlaceSearchFragment;
import com.LorbeVex.placesearch.model.data.FavouritePlaceSearchResponse;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class FavouritePlaceSearchAdapter extends RecyclerView.Adapter<FavouritePlaceSearchAdapter.FavouritePlaceViewHolder>
{
    private LayoutInflater inflater;
    private PlaceSearchFragment fragment;
    private ArrayList<FavouritePlaceSearchResponse.Detail> places;
    /**
     * When true, rows prefer the destination name and coordinates, falling back to the pickup ones
     * if the destination name is empty; the value is also forwarded to setPlace.
     */
    private boolean useDestination;

    public class FavouritePlaceViewHolder extends RecyclerView.ViewHolder
    {
        FontTextView typeText;
        FontTextView placeText;
        LinearLayout itemLayout;

        public FavouritePlaceViewHolder(View view)
        {
            super(view);
            typeText = view.findViewById(R.id.tv_favourite);
            placeText = view.findViewById(R.id.tv_location);
            ImageView markerImageView = view.findViewById(R.id.iv_marker);
            itemLayout = view.findViewById(R.id.ll_favlist);
        }
    }

    public FavouritePlaceSearchAdapter(PlaceSearchFragment fragment, ArrayList<FavouritePlaceSearchResponse.Detail> places, boolean useDestination)
    {
        this.fragment = fragment;
        this.places = places;
        this.useDestination = useDestination;
        // requireContext throws IllegalStateException if the fragment is not attached, so the
        // adapter must be built while it is.
        inflater = LayoutInflater.from(fragment.requireContext());
    }

    /**
     * Replaces the list reference and the flag, then rebinds every row so the texts and position
     * tags match the new list.
     */
    public void updatePlaces(ArrayList<FavouritePlaceSearchResponse.Detail> places, boolean useDestination)
    {
        this.places = places;
        this.useDestination = useDestination;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the row position, so an id does not stay with a place when the list order
        // changes.
        return position;
    }

    @Override
    public int getItemCount()
    {
        // The list must not be null, or this throws.
        return places.size();
    }

    @Override
    public void onBindViewHolder(FavouritePlaceViewHolder placeViewHolder, int position)
    {
        // Any exception while setting the texts is printed and swallowed, so the tag and click
        // listener below are still set for the row.
        try
        {
            placeViewHolder.typeText.setText(places.get(position).getFav_loction_type());
            placeViewHolder.placeText.setText(places.get(position).getP_favourite_place());

            if (!useDestination)
            {
                placeViewHolder.placeText.setText(places.get(position).getP_favourite_place());
            } else {
                // TextUtils.isEmpty is true for both null and "", so with useDestination on and a
                // destination name of null or "" the row shows the pickup name; only a non-empty
                // destination name replaces it.
                if (TextUtils.isEmpty(places.get(position).getD_favourite_place())) {
                    placeViewHolder.placeText.setText(places.get(position).getP_favourite_place());
                } else {
                    placeViewHolder.placeText.setText(places.get(position).getD_favourite_place());
                }
            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The row's position is stored on its view and refreshed on every rebind, so a recycled
        // row reports the place it currently shows.
        placeViewHolder.itemLayout.setTag(position);
        placeViewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LatLng latLng;
                String locationName = null;
                // The Integer tag is unboxed here and shadows the bind-time position.
                int position = (int) view.getTag();
                if (!useDestination)
                {
                    locationName = places.get(position).getP_favourite_place();
                    // The pickup coordinates arrive as strings and must hold decimal text, since
                    // Double.parseDouble runs outside any try block.
                    latLng = new LatLng(Double.parseDouble(places.get(position).getP_fav_latitude()), Double.parseDouble(places.get(position).getP_fav_longtitute()));

                } else
                {
                    // This repeats the display choice above, so the name and coordinates sent
                    // match the text the row shows.
                    if (TextUtils.isEmpty(places.get(position).getD_favourite_place())) {

                        locationName = places.get(position).getP_favourite_place();
                        latLng = new LatLng(Double.parseDouble(places.get(position).getP_fav_latitude()), Double.parseDouble(places.get(position).getP_fav_longtitute()));
                    } else {

                        // The destination name goes with the destination latitude and longitude.
                        locationName = places.get(position).getD_favourite_place();
                        latLng = new LatLng(Double.parseDouble(places.get(position).getD_fav_latitude()), Double.parseDouble(places.get(position).getD_fav_longtitute()));
                    }

                }
                // The current flag value is forwarded with the chosen name and position, and the
                // keyboard is hidden afterwards.
                fragment.setPlace(locationName, latLng, useDestination);
                UiUtils.toggleKeyboard(view, false);
            }
        });
    }

    /**
     * RecyclerView attaches the row itself, so attachToRoot is false and viewGroup only supplies
     * layout parameters.
     */
    @Override
    public FavouritePlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        //inflate the template
        return new FavouritePlaceSearchAdapter.FavouritePlaceViewHolder(inflater.inflate(R.layout.fav_place_item, viewGroup, false));
    }

}
