/*
 * Lists past bookings so one can be chosen and booked again. The caller passes a whole
 * BookLaterRes as JSON under "extra_text". It is parsed here and its detail list is shown through
 * DetailAdapter. Pressing a row's OK button serializes that row's Detail back into the same intent
 * under the same key. The screen then returns RESULT_OK and closes, so the caller reads one Detail
 * where it had sent the full response.
 */
package com.LorbeVex.bookAgain;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;

import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.BookLaterRes;
import com.LorbeVex.book.model.data.Detail;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class BookAgainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_book_again);

        ListView mLvBookingList = findViewById(R.id.lv_bookinglist);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Gson gson = new Gson();
        Intent intent = getIntent();

        // For a missing extra, Gson parses a null string to null, which the check below handles.
        BookLaterRes bookLaterRes = gson.fromJson(intent.getStringExtra("extra_text"), new TypeToken<BookLaterRes>() {
        }.getType());

        // The adapter is set only for a non-empty detail list; otherwise the list keeps no adapter
        // and shows nothing.
        if (bookLaterRes != null && bookLaterRes.detail != null && bookLaterRes.detail.size() > 0) {
            mLvBookingList.setAdapter(new DetailAdapter(bookLaterRes.detail, LayoutInflater.from(this)));
        }
    }

    /**
     * The adapter doubles as the click listener for every row's OK button. The row's data travels
     * on the button's tag, not by position.
     */
    class DetailAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<Detail> details;
        private LayoutInflater inflater;

        public DetailAdapter(ArrayList<Detail> details, LayoutInflater inflater) {
            this.details = details;
            this.inflater = inflater;
        }

        @Override
        public Detail getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves, so they are stable only while the list is
            // unchanged.
            return position;
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // A new row is inflated only when there is nothing to recycle. Its child views are
            // looked up once and cached in a ViewHolder stored as the row's tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.view_book_again, parent, false);
                holder.pickUpText = v.findViewById(R.id.tv_pick_up);
                holder.dropText = v.findViewById(R.id.tv_drop);
                holder.carText = v.findViewById(R.id.tv_car);
                holder.carTypeText = v.findViewById(R.id.tv_car_type);
                holder.carIcon = v.findViewById(R.id.iv_car_ico);
                holder.amountText = v.findViewById(R.id.tv_amount);
                holder.okButton = v.findViewById(R.id.tv_ok);

                // The fare icon is the same for every row, so it is attached only when a row is
                // first inflated.
                Drawable fareDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(inflater.getContext(), R.drawable.ic_fare_white);
                holder.amountText.setCompoundDrawablesWithIntrinsicBounds(fareDrawable, null, null,
                        null);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // The listener and tag are set on every bind, not just on inflation, because a
            // recycled row must carry the Detail of its current position. Otherwise a click would
            // return a stale booking.
            holder.okButton.setOnClickListener(this);

            Detail detail = getItem(position);
            holder.okButton.setTag(detail);

            holder.carText.setText(detail.modelName);
            holder.carTypeText.setText(detail.taxiManufacturer);
            holder.pickUpText.setText(detail.pickupLocation);
            holder.dropText.setText(detail.dropLocation);
            holder.amountText.setText(detail.tripFare);
            Glide.with(inflater.getContext())
                    .load(detail.modelImage)
                    .into(holder.carIcon);

            return v;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_ok) {
                Detail detail = (Detail) v.getTag();
                // Reuses the incoming intent, so "extra_text" is overwritten. It now holds the
                // JSON of the single chosen Detail instead of the whole response.
                Intent intent = getIntent();
                intent.putExtra("extra_text", new Gson().toJson(detail));
                setResult(RESULT_OK, intent);
                // The result is set before closing, so the caller receives it when this screen
                // goes back.
                onBackPressed();
            }
        }

        class ViewHolder {
            FontTextView pickUpText, dropText, carText, carTypeText, amountText, okButton;
            AppCompatImageView carIcon;
        }

    }
}
