/*
 * Lists saved payment cards in a RecyclerView. Each row shows the card's nick name and plain card
 * number. Tapping a row opens CardDetailActivity with that card's passenger_cardid. Binding only
 * sets text. The click listener is attached once per holder and looks up the row when the click
 * happens.
 */
package com.LorbeVex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.R;
import com.LorbeVex.cardDetail.CardDetailActivity;
import com.LorbeVex.cardListing.CardListingFragment;
import com.LorbeVex.cardListing.model.data.CardListingResponse;
import com.LorbeVex.widgets.FontTextView;

import java.util.ArrayList;

public class CardListingAdapter extends RecyclerView.Adapter<CardListingAdapter.CardViewHolder> {

    private ArrayList<CardListingResponse.Detail> details;
    private LayoutInflater inflater;
    private CardListingFragment host;

    public CardListingAdapter(CardListingFragment host, ArrayList<CardListingResponse.Detail> details) {

        this.host = host;
        this.details = details;
        // Uses the host's context, so the fragment must be attached when the adapter is built.
        inflater = LayoutInflater.from(host.getContext());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        return new CardViewHolder(inflater.inflate(R.layout.card_listing_item, vg, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder cardViewHolder, int i) {

        try {
            // The two parts are joined with one space, so "Work" and "4111" give "Work 4111".
            // String concatenation shows a null part as the text "null". Any exception thrown here
            // is printed and the row keeps its recycled text.
            cardViewHolder.nameText.setText(details.get(i).getCard_nick_name() + " " + details.get(i).getPlain_creditcard_no());
            details.get(i).getCard_type_description().toLowerCase().equalsIgnoreCase("visa");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a card id.
        return position;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        FontTextView nameText;
        ImageView cardImage;

        public CardViewHolder(View itemView) {
            super(itemView);
            nameText = (FontTextView) itemView.findViewById(R.id.tv_card_name_with_number);
            cardImage = (ImageView) itemView.findViewById(R.id.iv_card_type);
            // The listener is set once per holder. The row index comes from getAdapterPosition() at
            // click time, not when the holder is created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // pos indexes details directly, so it must match the list this adapter holds.
                    // The activity is started from the host fragment's activity.
                    CardDetailActivity.start(host.getActivity(), details.get(pos).getPassenger_cardid());
                }
            });
        }

    }
}
