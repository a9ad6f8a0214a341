/*
 * Shows a dialog listing notifications, one inflated banner row per entry, and when its close
 * button is tapped reports them as seen to the server before dismissing. The constructor only
 * stores the list, the passenger id and the language. onCreate builds the rows from the list, and
 * onClick reads the list's first entry for the id it sends. The report is enqueued asynchronously
 * and the dialog is dismissed at once, without waiting for the answer or acting on a failure.
 */
package com.LorbeVex.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LorbeVex.AppController;
import com.LorbeVex.R;
import com.LorbeVex.book.model.data.LaterResponse;
import com.LorbeVex.notification.data.BannerUpdateRequest;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Banner of the server's notifications. Closing it tells the server, with the newest
 * notification's id, that the passenger has seen them.
 */
public class NotificationDialog extends Dialog implements View.OnClickListener {

    /**
     * Read in onCreate for the rows and in onClick for the id; onClick needs at least one entry,
     * since it takes the entry at index 0.
     */
    private ArrayList<LaterResponse.NotificationList> notifications;
    private String passengerId;
    private String lang;

    public NotificationDialog(Activity activity, ArrayList<LaterResponse.NotificationList> notifications,
                              String passengerId, String lang) {
        super(activity);
        this.notifications = notifications;
        this.passengerId = passengerId;
        this.lang = lang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_notification);
        LinearLayout listLayout = findViewById(R.id.ll_notifications);
        // The close icon is the only view wired to this listener, so onClick does not check which
        // view was tapped.
        findViewById(R.id.iv_close).setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (LaterResponse.NotificationList item : notifications) {
            // Inflated with the list as parent but not attached, so the row gets that parent's
            // layout params; addView below attaches it.
            View row = inflater.inflate(R.layout.view_notification_banner, listLayout, false);
            ((FontTextView) row.findViewById(R.id.tv_title)).setText(item.title);
            ((FontTextView) row.findViewById(R.id.tv_sub)).setText(item.subTitle);
            ((FontTextView) row.findViewById(R.id.tv_message)).setText(item.message);
            ImageView imageView = row.findViewById(R.id.iv_image);
            // A row without an image URL hides its image view rather than keeping an empty slot.
            if (!TextUtils.isEmpty(item.image)) {
                Glide.with(getContext()).load(item.image).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            listLayout.addView(row);
        }
    }

    @Override
    public void onClick(View view) {
        BannerUpdateRequest request = new BannerUpdateRequest();
        request.notification_id = notifications.get(0).id;
        // Formatted with a fixed English locale so the digits and pattern stay the same whatever
        // language the device uses; the time is the device's local clock at the moment of closing.
        request.notification_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        request.passenger_id = passengerId;
        AppController.getInstance().getApiService().updateNotifications(lang, request.notification_id, request)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The body is closed only to release its connection; nothing in it is
                        // read.
                        if (response.body() != null)
                            response.body().close();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
        // Runs right after enqueue, so the dialog closes whether or not the request later
        // succeeds.
        dismiss();
    }
}
