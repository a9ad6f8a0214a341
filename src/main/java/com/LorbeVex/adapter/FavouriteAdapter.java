/*
 * Backs a ListView of saved favourite places. Each row shows the favourite's location type and its
 * place text. A view holder kept in the row's tag lets recycled rows skip the view lookups. The
 * adapter handles no clicks.
 */
package com.LorbeVex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.LorbeVex.R;
import com.LorbeVex.favourites.model.data.FavouriteResponse;
import com.LorbeVex.widgets.FontTextView;

import java.util.ArrayList;

public class FavouriteAdapter extends BaseAdapter {
    private ArrayList<FavouriteResponse.Detail> favourites;
    private LayoutInflater inflater;

    /**
     * The activity is used only to obtain the inflater and is not stored.
     */
    public FavouriteAdapter(Activity host, ArrayList<FavouriteResponse.Detail> favourites) {
        this.favourites = favourites;
        inflater = LayoutInflater
                .from(host);
    }

    @Override
    public int getCount() {
        return favourites.size();
    }

    @Override
    public Object getItem(int position) {
        return favourites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int i, View v, ViewGroup group) {
        FavouriteViewHolder holder;
        // Lookups run only for a newly inflated row. Recycled rows reuse the holder stored in
        // their tag.
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_favourites, group, false);
            holder = new FavouriteViewHolder();
            holder.favouriteTypeText = (FontTextView) v
                    .findViewById(R.id.tv_favourite);
            holder.locationText = (FontTextView) v
                    .findViewById(R.id.tv_location);

            LinearLayout byfavlistLayout = (LinearLayout) v.findViewById(R.id.ll_favlist);
            v.setTag(holder);

        } else {
            holder = (FavouriteViewHolder) v.getTag();
        }
        // An exception from the lookup or the setters is printed, and the row is returned with
        // whatever text it held before.
        try {

            FavouriteResponse.Detail fav = favourites.get(i);
            holder.favouriteTypeText.setText(favourites.get(i).getFav_loction_type());
            holder.locationText.setText(favourites.get(i).getP_favourite_place());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }


    private class FavouriteViewHolder {

        FontTextView favouriteTypeText, locationText;
    }

}
