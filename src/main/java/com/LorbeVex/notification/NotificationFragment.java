/*
 * Displays the notification list in a RecyclerView and serves as the presenter's view. The
 * presenter set through setPresenter is started once the host activity is created. It drives the
 * loading dialog, fills either the list or the empty text, and calls openSelected after a tapped
 * row has been logged. The nested adapter binds rows, records which item was tapped and forwards
 * its id to the presenter. openSelected then opens the detail screen for that item or, after a
 * confirm-card tap, closes the activity.
 */
package com.LorbeVex.notification;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.R;
import com.LorbeVex.notification.data.NotificationResponse;
import com.LorbeVex.utils.UiUtils;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NotificationFragment extends Fragment implements NotificationView {
    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    //presenter reference
    private NotificationPresenter presenter;
    //progress dialog reference
    private Dialog progressDialog;
    //no data text view ref
    private FontTextView emptyView;
    //list view reference
    private RecyclerView recyclerView;
    //adapter reference
    private NotificationAdapter adapter;

    /**
     * A non-empty list replaces the adapter with a new one on each call; a null or empty list only
     * writes the message into the empty view and leaves any earlier adapter in place.
     */
    @Override
    public void showNotifications(List<NotificationResponse.NotificationDet> notifications,
                                  String message) {
        if (notifications != null && notifications.size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter = new NotificationAdapter(requireContext(), notifications);
            recyclerView.setAdapter(adapter);
            // Replays any layout animation set on the RecyclerView for the newly attached rows.
            recyclerView.scheduleLayoutAnimation();
        } else {
            emptyView.setText(message);
        }
    }

    /**
     * Called by the presenter after the read log finishes, whatever its result; it does nothing if
     * no list was ever shown.
     */
    @Override
    public void openSelected() {
        if (adapter != null) {
            NotificationResponse.NotificationDet selectedItem = adapter.getSelectedItem();
            if (selectedItem != null) {
                NotificationDetailActivity.start(requireActivity(),
                        selectedItem._id, selectedItem.image,
                        selectedItem.title, selectedItem.sub_title,
                        selectedItem.message, selectedItem.created_date, selectedItem.image_size_4, selectedItem.notification_type);
            } else {
                // A null selection means the last tap was on the confirm card, which clears the
                // selection, so the host activity closes instead of opening details.
                requireActivity().finish();
            }
        }
    }

    /**
     * The presenter must already be set: NotificationActivity constructs it, and it calls
     * setPresenter, before adding this fragment. start therefore runs after onViewCreated has
     * found the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.start();
    }

    @Override
    public void showLoading(boolean loading) {
        // The dialog is created on first use and reused for later loads; hiding it before it
        // exists does nothing.
        if (loading) {
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(requireContext());
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The loading dialog belongs to this screen's window, so it goes with it.
        showLoading(false);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_notification, container, false);
    }

    @Override
    public String getMessageText(int resId) {
        return getString(resId);
    }

    @Override
    public void setPresenter(NotificationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_nodata);
        recyclerView = view.findViewById(R.id.rv_notify);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),
                RecyclerView.VERTICAL, false));

        final MaterialProgressBar progressBar = view.findViewById(R.id.mpb_bar);

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });
    }

    //adapter class
    class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> implements View.OnClickListener {
        /**
         * Works on the list passed in, reading it by position; the list is not copied or changed
         * here.
         */
        private LayoutInflater inflater;
        private List<NotificationResponse.NotificationDet> items;
        private Context context;
        /**
         * Last item tapped through the row or the more text, reset to null by the confirm card;
         * openSelected reads it after the presenter's log call completes.
         */
        private NotificationResponse.NotificationDet selectedItem;

        NotificationAdapter(Context context, List<NotificationResponse.NotificationDet> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Each clickable view carries its row position as a tag set in onBindViewHolder. Every
         * branch logs the tapped item through the presenter, and only the selectedItem assignment
         * decides whether openSelected opens details or finishes.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cv_root:
                    // The tag is an Integer holding the adapter position at bind time.
                    selectedItem = items.get((int) v.getTag());
                    presenter.onNotificationSelected(selectedItem._id);
                    break;
                case R.id.cv_ok:
                    presenter.onNotificationSelected(items.get((int) v.getTag())._id);
                    // The presenter reaches openSelected only from the network callback, which
                    // runs after this assignment, so it sees null here.
                    selectedItem = null;
                    break;
                case R.id.tv_more:
                    selectedItem = items.get((int) v.getTag());
                    presenter.onNotificationSelected(selectedItem._id);
                    break;
            }
        }

        public NotificationResponse.NotificationDet getSelectedItem() {
            return selectedItem;
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
            NotificationResponse.NotificationDet notificationDet = items.get(position);
            holder.titleText.setText(notificationDet.title);
            holder.nameText.setText(notificationDet.sub_title);
            holder.tripTimeText.setText(notificationDet.created_date);
            // A row without an image shows none, not the picture of the row it was recycled from.
            Glide.with(context).clear(holder.profileImage);
            // Type "5" rows show a bundled banner drawable instead of the item's image, but still
            // only when the item has an image.
            if (notificationDet.notification_type.equalsIgnoreCase("5")) {
                if (notificationDet.image != null) {
                    Glide.with(context).load(R.drawable.banner).into(holder.profileImage);
                }
            } else {
                if (notificationDet.image != null) {
                    Glide.with(context).load(notificationDet.image).into(holder.profileImage);
                }
            }
            // Tags and listeners are reset on every bind, so recycled holders report their current
            // position.
            holder.moreText.setTag(position);
            holder.moreText.setOnClickListener(this);
            holder.cardView.setTag(position);
            holder.cardView.setOnClickListener(this);
            holder.okCardView.setTag(position);
            holder.okCardView.setOnClickListener(this);
        }

        @NonNull
        @Override
        public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NotificationViewHolder(inflater
                    .inflate(R.layout.view_notification, parent, false));
        }
    }

    //view holder class
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        FontTextView tripTimeText;
        FontTextView nameText;
        FontTextView titleText;
        FontTextView moreText;
        AppCompatImageView profileImage;
        CardView cardView, okCardView;

        /**
         * Looks up the row's views once per inflated layout so onBindViewHolder can reuse them.
         */
        NotificationViewHolder(View itemView) {
            super(itemView);
            tripTimeText = itemView.findViewById(R.id.tv_datTime);
            nameText = itemView.findViewById(R.id.tv_name);
            titleText = itemView.findViewById(R.id.tv_title);
            profileImage = itemView.findViewById(R.id.iv_profile);
            moreText = itemView.findViewById(R.id.tv_more);

            cardView = itemView.findViewById(R.id.cv_root);
            okCardView = itemView.findViewById(R.id.cv_ok);
        }
    }

}
