/*
 * Shows airport terminals in a RecyclerView and turns a tap on a row into a place selection for
 * the host fragment. Each bound row stores its list index in the row layout's tag. The click
 * handler reads that index back and parses the terminal's latitude and longitude strings into a
 * LatLng. It then passes the name, the location and the fromSource flag to the host's setPlace and
 * hides the soft keyboard.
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
import com.LorbeVex.splash.model.data.GetCoreResponse;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class AirportTerminalAdapter extends RecyclerView.Adapter<AirportTerminalAdapter.AirportViewHolder> {

    private ArrayList<GetCoreResponse.AirportTerminal> airportTerminals;
    private LayoutInflater inflater;
    private PlaceSearchFragment host;
    /**
     * Passed unchanged to host.setPlace on every tap.
     */
    private boolean fromSource;

    public AirportTerminalAdapter(PlaceSearchFragment host, ArrayList<GetCoreResponse.AirportTerminal> airportTerminals, boolean fromSource) {
        this.host = host;
        this.airportTerminals = airportTerminals;
        this.fromSource = fromSource;
        // Uses the host's context, so the fragment must be attached when the adapter is built.
        inflater = LayoutInflater.from(host.getContext());
    }

    @Override
    public int getItemCount() {
        return airportTerminals.size();
    }

    @Override
    public AirportViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        return new AirportViewHolder(inflater.inflate(R.layout.airport_item, vg, false));
    }

    @Override
    public void onBindViewHolder(AirportViewHolder airportViewHolder, int i) {
        // A failure while setting the name is only printed, so the tag and click listener below
        // are still set for this row.
        try {
            airportViewHolder.nameText.setText(airportTerminals.get(i).name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag records the index at bind time, and a new listener is attached on every bind.
        // After a rebind, the tag and the list must still agree.
        airportViewHolder.airportLayout.setTag(i);
        airportViewHolder.airportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                // Coordinates are held as strings and parsed here, e.g. "24.5" becomes 24.5. A
                // string parseDouble cannot read throws out of onClick before setPlace runs.
                LatLng loc = new LatLng(Double.parseDouble(airportTerminals.get(pos).latitude), Double.parseDouble(airportTerminals.get(pos).longitude));
                host.setPlace(airportTerminals.get(pos).name, loc, fromSource);
                UiUtils.toggleKeyboard(view, false);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when rows move.
        return position;
    }

    public class AirportViewHolder extends RecyclerView.ViewHolder {

        FontTextView nameText;
        ImageView markerImage;
        LinearLayout airportLayout;

        public AirportViewHolder(View itemView) {
            super(itemView);
            nameText = (FontTextView) itemView.findViewById(R.id.tv_location);
            markerImage = (ImageView) itemView.findViewById(R.id.iv_marker);
            airportLayout = (LinearLayout)itemView.findViewById(R.id.ll_airport);
        }
    }

}
