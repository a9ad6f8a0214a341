/*
 * Shows each booking in a shared list as a list row and sets up the row's tap actions. getView
 * reuses a recycled row through a view holder kept in its tag. It fills the text and the static
 * map image, then picks which status, cancel, repeat, fare and bottom views to show from the
 * travel status string and, for status "9", the driver reply. The row, cancel and repeat taps read
 * the booking back from the same list when tapped. They then open the trip detail or later-booking
 * screen, ask the fragment for a cancel confirmation, or hand a repeat to the presenter's
 * airport-zone check. removeBooking and addBookings change that list in place and call
 * notifyDataSetChanged so the list redraws.
 */
package com.LorbeVex.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.BookResponse;
import com.LorbeVex.laterBooking.LaterBookingDetailActivity;
import com.LorbeVex.mybookings.MyBookingFragment;
import com.LorbeVex.mybookings.MyBookingPresenter;
import com.LorbeVex.mybookings.model.data.MyBookingResponse;
import com.LorbeVex.tripdetails.TripDetailsActivity;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.ImageCacheKey;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class BookingListAdapter extends BaseAdapter {
    private MyBookingFragment fragment;
    /**
     * This is the caller's list object, not a copy, so additions and removals made here or by the
     * caller are seen by both. Every position argument indexes this list.
     */
    private ArrayList<MyBookingResponse.Detail> bookings;
    /**
     * Resolves the currency label once in the constructor and receives the airport-zone check when
     * a repeat label is tapped.
     */
    private MyBookingPresenter navigator;

    /**
     * Read once in the constructor and reused for every completed-trip fare, so a later change to
     * the resolved string does not reach rows bound afterwards.
     */
    private String currency;
    private LayoutInflater inflater;

    public BookingListAdapter(MyBookingFragment fragment,
                              ArrayList<MyBookingResponse.Detail> bookings,
                              MyBookingPresenter navigator) {
        this.fragment = fragment;
        this.bookings = bookings;
        this.navigator = navigator;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.signature(new ImageCacheKey(this.fragment.getContext()));
        // The inflater comes from fragment.getContext(), so the fragment needs a context when the
        // adapter is built.
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.currency = navigator.resolveString("Currency");
    }

    /**
     * position must be within 0 to getCount() - 1, or ArrayList.remove throws
     * IndexOutOfBoundsException. Later bookings shift down by one, so listeners already attached
     * to rows point at the shifted entries until notifyDataSetChanged makes getView bind them
     * again.
     */
    public void removeBooking(int position) {
        this.bookings.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries without checking for duplicates; a null argument throws
     * from addAll.
     */
    public void addBookings(ArrayList<MyBookingResponse.Detail> bookings) {
        this.bookings.addAll(bookings);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return bookings.size();
    }

    @Override
    public Object getItem(int position) {
        return bookings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when removeBooking shifts entries.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Looked up before the try, so an out-of-range position throws out of getView instead of
        // being caught.
        MyBookingResponse.Detail booking = bookings.get(position);

        BookingViewHolder viewHolder;
        // Only a newly inflated row does the findViewById lookups; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_booking_list, parent, false);
            viewHolder = new BookingViewHolder();
            viewHolder.bookingLayout = (LinearLayout) convertView.findViewById(R.id.bookingListLay);
            viewHolder.dropLocationLayout = (LinearLayout) convertView.findViewById(R.id.ll_drop_location);
            viewHolder.pickupTimeView = (FontTextView) convertView.findViewById(R.id.tv_Datetime);
            viewHolder.cancelView = (FontTextView) convertView.findViewById(R.id.tv_trip_cancel);
            viewHolder.taxiModelView = (FontTextView) convertView.findViewById(R.id.tv_Taximodel);
            viewHolder.pickupView = (FontTextView) convertView.findViewById(R.id.tv_pickup);
            viewHolder.dropView = (FontTextView) convertView.findViewById(R.id.tv_drop);
            viewHolder.dropLineImage = (ImageView) convertView.findViewById(R.id.imgVDrop_line);
            viewHolder.dropIconImage = (ImageView) convertView.findViewById(R.id.imgVDropIcon);
            viewHolder.staticMapImage = (ImageView) convertView.findViewById(R.id.iv_static_img);
            viewHolder.statusView = (FontTextView) convertView.findViewById(R.id.tv_trip_status);
            viewHolder.repeatView = (FontTextView) convertView.findViewById(R.id.tv_trip_repeat);
            viewHolder.bottomView = convertView.findViewById(R.id.view_bottom);
            viewHolder.fareView = convertView.findViewById(R.id.tv_trip_fare);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BookingViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as a null travel status or an unparsable fare, is
        // printed and stops binding at that step. The click listeners after the catch are still
        // attached.
        try {
            viewHolder.pickupTimeView.setText(booking.getPickupTime());
            viewHolder.pickupView.setText(booking.getPickupLocation());
            viewHolder.dropView.setText(booking.getDropLocation());
            viewHolder.taxiModelView.setText(booking.getTaxiManufacturer());

            // A booking with no drop location hides the drop line, icon and layout. The else
            // branch shows them again because a recycled row may have hidden them.
            if (TextUtils.isEmpty(booking.getDropLocation())) {
                viewHolder.dropLineImage.setVisibility(View.GONE);
                viewHolder.dropIconImage.setVisibility(View.GONE);
                viewHolder.dropLocationLayout.setVisibility(View.GONE);
            } else {
                viewHolder.dropLineImage.setVisibility(View.VISIBLE);
                viewHolder.dropIconImage.setVisibility(View.VISIBLE);
                viewHolder.dropLocationLayout.setVisibility(View.VISIBLE);
            }
            // Status "0" replaces the taxi model text with the driver-updated-soon message. It
            // then also falls into the upcoming branch below, which does not touch the taxi model
            // text.
            if (booking.getTravelStatus().equals("0")) {
                viewHolder.taxiModelView.setText(fragment.getResources().getString(R.string.driver_updated_soon));
            }

            // Glide.with(fragment) ties the request to the fragment's lifecycle. Loading into the
            // same ImageView replaces any request that a recycled row still had pending.
            RequestBuilder<Drawable> thumbnails = Glide.with(fragment)
                    .load(booking.getStatic_map());
            // The no-map drawable shows while the image loads and again if the load fails.
            thumbnails.apply(new RequestOptions().placeholder(R.drawable.ic_no_map).error(R.drawable.ic_no_map));
            thumbnails.into(viewHolder.staticMapImage);
            // The repeat handler reads the row index from this tag, so the tag is set again every
            // time a recycled row is bound.
            viewHolder.repeatView.setTag(position);
            // Repeat and fare default to hidden; only the cancelled and completed branches show
            // them again. The status, cancel and bottom views start as a new row shows them, so a
            // status not matched below does not keep what the recycled row left.
            viewHolder.repeatView.setVisibility(View.GONE);
            viewHolder.fareView.setVisibility(View.GONE);
            viewHolder.statusView.setText("");
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.cancelView.setVisibility(View.VISIBLE);
            viewHolder.bottomView.setVisibility(View.VISIBLE);

            // Status "4" or "8" is cancelled: a red label is shown, the cancel and bottom views
            // are hidden, and repeat is offered. A status no branch matches, such as "2", keeps
            // the defaults set above.
            if (booking.getTravelStatus().equals("4") || booking.getTravelStatus().equals("8")) {
                viewHolder.statusView.setText(fragment.getResources().getString(R.string.cancelled));
                viewHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.drop_red));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.cancelView.setVisibility(View.GONE);
                viewHolder.repeatView.setVisibility(View.VISIBLE);
                viewHolder.bottomView.setVisibility(View.GONE);

                // A manufacturer of "-" is shown as the trip-cancelled text instead. A null
                // manufacturer throws here and is caught below.
                if(booking.getTaxiManufacturer().equalsIgnoreCase("-"))
                {
                    viewHolder.taxiModelView.setText(fragment.getResources().getString(R.string.trip_cancelled));
                }
                else
                {
                    viewHolder.taxiModelView.setText(booking.getTaxiManufacturer());
                }
            }  else if (booking.getTravelStatus().equals("3") || booking.getTravelStatus().equals("0") || booking.getTravelStatus().equals("7")){
                viewHolder.statusView.setText(fragment.getResources().getString(R.string.upcoming));
                viewHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.aaa));
                viewHolder.cancelView.setVisibility(View.VISIBLE);
                viewHolder.bottomView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);
            }
            else  if (booking.getTravelStatus().equals("9") && booking.getDriverReply().equals("A")) {
                viewHolder.statusView.setText(fragment.getResources().getString(R.string.upcoming));
                viewHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.aaa));
                viewHolder.cancelView.setVisibility(View.VISIBLE);
                viewHolder.bottomView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);
            }else if (booking.getTravelStatus().equals("9") && booking.getDriverReply().equals("C")) {
                viewHolder.statusView.setText(fragment.getResources().getString(R.string.cancelled));
                viewHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.drop_red));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.cancelView.setVisibility(View.GONE);
                viewHolder.bottomView.setVisibility(View.GONE);
                viewHolder.repeatView.setVisibility(View.VISIBLE);
                if(booking.getTaxiManufacturer().equalsIgnoreCase("-"))
                {
                    viewHolder.taxiModelView.setText(fragment.getResources().getString(R.string.trip_cancelled));
                }
                else
                {
                    viewHolder.taxiModelView.setText(booking.getTaxiManufacturer());
                }
            }
            else if (bookings.get(position).getTravelStatus().equals("1")) {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.cancelView.setVisibility(View.GONE);
                viewHolder.bottomView.setVisibility(View.VISIBLE);
                viewHolder.repeatView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(fragment.getResources().getString(R.string.completed));
                viewHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.text_f));
                viewHolder.fareView.setVisibility(View.VISIBLE);
                // The fare is trip_fare plus the surge price, and an empty value counts as zero.
                // For trip_fare "12.00" and surge "2.50" the total is 14.5 before formatting. An
                // unparsable value throws NumberFormatException, which the outer catch handles.
                double fare = 0.00;
                if (!TextUtils.isEmpty(bookings.get(position).trip_fare)){
                    fare = Double.parseDouble(bookings.get(position).trip_fare);
                }
                if(!TextUtils.isEmpty(bookings.get(position).getSurge_price())){
                    fare = fare + Double.parseDouble(bookings.get(position).getSurge_price());
                }

                String priceValue = "";

                // The global currency-position setting decides the order, for example "USD 14.50"
                // or "14.50 USD", depending on what formatDouble returns.
                if(AppController.getInstance().isArabic()) {
                    priceValue = currency + " " + AppUtils.formatDouble(fare);
                }else {
                    priceValue = AppUtils.formatDouble(fare) + " " + currency;
                }
                // The final text is the localized trip-fare label, then " : ", then the priced
                // value.
                viewHolder.fareView.setText(fragment.getString(R.string.trip_fare) + " : " + priceValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row tap reads the booking when tapped. Status "1" opens trip details and "0" or "7"
        // opens the later-booking screen; any other status, including "3", does nothing.
        // getPassengerLogid must hold an integer, or parseInt throws inside the handler.
        viewHolder.bookingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bookings.get(position).getTravelStatus().equals("1")) {

                    TripDetailsActivity.start(fragment.getActivity(),
                            Integer.parseInt(bookings.get(position).getPassengerLogid()));

                } else if ((bookings.get(position).getTravelStatus().equals("0"))  || (bookings.get(position).getTravelStatus().equals("7"))) {
                    // Copies the fields the later-booking screen needs into a new
                    // BookResponse.Detail. The passenger log id goes in both inside it and as a
                    // separate argument.
                    MyBookingResponse.Detail myBooking = bookings.get(position);
                    BookResponse.Detail laterBooking = new BookResponse.Detail();
                    laterBooking.passengerTripId = Integer.parseInt(myBooking.getPassengerLogid());
                    laterBooking.showTime = myBooking.getPickupTime();
                    laterBooking.modelId = myBooking.getModelId();
                    laterBooking.pickUp = myBooking.getPickupLocation();
                    // A coordinate string that AppUtils.isNonZero rejects becomes 0 without being
                    // parsed. The same rule applies to the drop coordinates below.
                    laterBooking.pickUpLat = new LatLng(
                            AppUtils.isNonZero(myBooking.getPickup_latitude()) ? Double.parseDouble(myBooking.getPickup_latitude()) : 0,
                            AppUtils.isNonZero(myBooking.getPickup_longitude()) ? Double.parseDouble(myBooking.getPickup_longitude()) : 0);
                    laterBooking.drop = myBooking.getDropLocation();
                    laterBooking.message = myBooking.getTravel_msg();
                    laterBooking.notes = myBooking.getNotes();
                    laterBooking.approx_fare = myBooking.getApprox_fare();
                    laterBooking.surge_price_percentage = myBooking.getSurge_price_percentage();
                    laterBooking.dropLat = new LatLng(
                            AppUtils.isNonZero(myBooking.getDrop_latitude()) ? Double.parseDouble(myBooking.getDrop_latitude()) : 0,
                            AppUtils.isNonZero(myBooking.getDrop_longitude()) ? Double.parseDouble(myBooking.getDrop_longitude()) : 0);
                    LaterBookingDetailActivity.start(
                            fragment.getActivity(),
                            Integer.parseInt(bookings.get(position).getPassengerLogid()), laterBooking);
                }
            }
        });

        viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the fragment the log id and the position captured at the last bind; this
                // adapter does not remove the booking itself.
                fragment.showCancelConfirmation(Integer.parseInt(bookings.get(position).getPassengerLogid()), position);
            }
        });

        viewHolder.repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index from the tag set during binding, hiding the captured position.
                // The two hold the same value after each bind.
                int position = (Integer) v.getTag();
                if (navigator != null){
                    // Pickup and drop at the same latitude and longitude are the same location
                    if (Double.parseDouble(bookings.get(position).getPickup_latitude().isEmpty() ? "0" : bookings.get(position).getPickup_latitude()) ==
                            Double.parseDouble(bookings.get(position).getDrop_latitude().isEmpty() ? "0" : bookings.get(position).getDrop_latitude())
                            && Double.parseDouble(bookings.get(position).getPickup_longitude().isEmpty() ? "0" : bookings.get(position).getPickup_longitude()) ==
                            Double.parseDouble(bookings.get(position).getDrop_longitude().isEmpty() ? "0" : bookings.get(position).getDrop_longitude())){
                        // Empty coordinates are read as "0". A booking with all four empty
                        // therefore compares 0 == 0 on both axes and stops here with the
                        // same-location message.
                        fragment.showMessage(-11, fragment.getString(R.string.info_same_loc));
                        return;
                    }

                    // Sends the pickup and drop coordinates, with empty strings read as 0, and
                    // both place names to the presenter's checkAirportZone. This adapter does
                    // nothing more for the repeat.
                    navigator.checkAirportZone(Double.parseDouble(bookings.get(position).getPickup_latitude().isEmpty() ? "0" : bookings.get(position).getPickup_latitude()),
                            Double.parseDouble(bookings.get(position).getPickup_longitude().isEmpty() ? "0" : bookings.get(position).getPickup_longitude()),
                            Double.parseDouble(bookings.get(position).getDrop_latitude().isEmpty() ? "0" : bookings.get(position).getDrop_latitude()),
                            Double.parseDouble(bookings.get(position).getDrop_longitude().isEmpty() ? "0" : bookings.get(position).getDrop_longitude()),
                            bookings.get(position).getPickupLocation(),
                            bookings.get(position).getDropLocation(),false);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row is bound without repeating the findViewById
     * lookups. One instance lives in the tag of each inflated row.
     */
    private class BookingViewHolder {
        FontTextView pickupTimeView;
        FontTextView pickupView;
        FontTextView dropView;
        FontTextView taxiModelView;
        FontTextView statusView;
        ImageView dropLineImage;
        ImageView dropIconImage;
        ImageView staticMapImage;
        LinearLayout bookingLayout;
        LinearLayout dropLocationLayout;
        FontTextView cancelView;
        FontTextView repeatView;
        FontTextView fareView;
        View bottomView;
    }
}
