/*
 * Shows recently searched places in a RecyclerView, one location text per row. On a tap it passes
 * that place's name and coordinates to the owning PlaceSearchFragment through setPlace and hides
 * the keyboard. The useDestination flag does not change what a row shows or sends; it is only
 * forwarded to setPlace. The row position is kept as the row view's tag and is looked up in the
 * current list when the row is tapped.
 */
package com.LorbeVex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.R;
import com.LorbeVex.placesearch.PlaceSearchFragment;
import com.LorbeVex.placesearch.model.data.RecentPlaceSearchResponse;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RecentPlaceAdapter extends RecyclerView.Adapter<RecentPlaceAdapter.RecentPlaceViewHolder>
{
    private LayoutInflater inflater;
    private PlaceSearchFragment fragment;
    private ArrayList<RecentPlaceSearchResponse.Detail> places;
    /**
     * Set by the constructor or updatePlaces and forwarded unchanged to setPlace on every tap.
     */
    private boolean useDestination;

    public class RecentPlaceViewHolder extends RecyclerView.ViewHolder
    {
        FontTextView locationText;
        LinearLayout itemLayout;

        public RecentPlaceViewHolder(View view)
        {
            super(view);
            locationText = view.findViewById(R.id.tv_location);
            ImageView markerImageView = view.findViewById(R.id.iv_marker);
            itemLayout = view.findViewById(R.id.ll_recentlist);
        }
    }

    public RecentPlaceAdapter(PlaceSearchFragment fragment, ArrayList<RecentPlaceSearchResponse.Detail> places, boolean useDestination)
    {
        this.fragment = fragment;
        this.places = places;
        this.useDestination = useDestination;
        // requireContext throws IllegalStateException unless the fragment is attached, so the
        // adapter must be created while it is.
        inflater = LayoutInflater.from(fragment.requireContext());
    }

    public void updatePlaces(ArrayList<RecentPlaceSearchResponse.Detail> places, boolean useDestination)
    {
        this.places = places;
        this.useDestination = useDestination;
        // Rebinds every row so the texts and the position tags match the new list.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so it does not follow a place if the list is reordered.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return places.size();
    }

    @Override
    public void onBindViewHolder(RecentPlaceAdapter.RecentPlaceViewHolder placeViewHolder, int position)
    {
        // An exception while setting the text is printed and swallowed, so the tag and listener
        // below are still set.
        try
        {
            placeViewHolder.locationText.setText(places.get(position).getLoc());

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        placeViewHolder.itemLayout.setTag(position);
        placeViewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String locationName;

                // The position comes from the tag set at the last bind, and the list is read at
                // tap time, so a tap after updatePlaces looks up the new list.
                int position = (int) view.getTag();


                locationName = places.get(position).getLoc();
                // The coordinates are passed straight to LatLng with no string parsing.
                LatLng latLng = new LatLng(places.get(position).getLat(),places.get(position).getLng());


                fragment.setPlace(locationName, latLng, useDestination);
                UiUtils.toggleKeyboard(view, false);
            }
        });
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; viewGroup only supplies
     * layout parameters.
     */
    @Override
    public RecentPlaceAdapter.RecentPlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        //inflate the template
        return new RecentPlaceAdapter.RecentPlaceViewHolder(inflater.inflate(R.layout.recent_place_item, viewGroup, false));
    }

}
