/*
 * Shows one notification in full and, when the confirm card is tapped, logs the view for the
 * current passenger before opening the booking screen. start packs the notification fields into
 * intent extras that onCreate reads back. Type "5" uses a banner layout with the image as its
 * background, and other types use a normal layout. The log call is tracked in pendingCall so
 * repeated taps send one request. A weak self-reference and cancellation in onDestroy keep late
 * callbacks from acting on a destroyed screen.
 */
package com.LorbeVex.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.LorbeVex.AppController;
import com.LorbeVex.BaseActivity;
import com.LorbeVex.R;
import com.LorbeVex.book.BookActivity;
import com.LorbeVex.book.model.data.CancelDriverResponse;
import com.LorbeVex.notification.data.NotificationLogReq;
import com.LorbeVex.widgets.FontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDetailActivity extends BaseActivity {
    public static void start(Context context, int notificationId,
                             String image, String title,
                             String subTitle, String message,
                             String createdDate, String image_size_4, String notification_type) {
        //prepare intent
        Intent intent = new Intent(context, NotificationDetailActivity.class);
        // Each key must match the one onCreate reads: the id goes under trip_id, the title under
        // extra_text, the subtitle under extra_status, the message under address, the image under
        // isAirport and the date under searchtype.
        intent.putExtra("trip_id", notificationId);
        intent.putExtra("extra_text", title);
        intent.putExtra("extra_status", subTitle);
        intent.putExtra("address", message);
        intent.putExtra("isAirport", image);
        intent.putExtra("searchtype", createdDate);
        intent.putExtra("image", image_size_4);
        intent.putExtra("notification", notification_type);

        context.startActivity(intent);
    }

    private MaterialProgressBar progressBar;
    /**
     * Non-null only while a log request is in flight; it gates logAndOpenBook and lets onDestroy
     * cancel the request.
     */
    private Call<CancelDriverResponse> pendingCall;
    /**
     * Cleared in onDestroy; the callbacks check it so they do nothing once the activity is
     * destroyed.
     */
    private WeakReference<NotificationDetailActivity> activityRef;
    /**
     * Read from the trip_id extra, defaulting to 0 when absent, and sent as notification_id in the
     * log request.
     */
    private int notificationId;

    /**
     * The booking screen opens whether the log call succeeds, returns an error status or fails, so
     * logging is best effort; the response body is never inspected.
     */
    void logAndOpenBook() {
        // A second tap while the log request runs is ignored.
        if (pendingCall != null)
            return;
        progressBar.setVisibility(View.VISIBLE);
        AppController controller = AppController.getInstance();
        NotificationLogReq logReq = new NotificationLogReq();
        logReq.notification_id = notificationId;
        logReq.passenger_id = controller.getPreferenceStore().getString("passenger_id");
        pendingCall = controller.getApiService().updateNotifyLogs(controller.getPreferenceStore().getString("lang"), logReq);
        pendingCall.enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                // Cleared before the reference check, so the gate reopens whatever the response.
                pendingCall = null;
                // activityRef is cleared only in onDestroy, so null here means the screen is gone
                // and neither the progress bar nor navigation should be touched.
                if (NotificationDetailActivity.this.activityRef.get() != null) {
                    progressBar.setVisibility(View.GONE);
                    BookActivity.start(NotificationDetailActivity.this.activityRef.get());
                }
            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                pendingCall = null;
                // Cancelling in onDestroy can still deliver onFailure, so this path needs the same
                // check.
                if (NotificationDetailActivity.this.activityRef.get() != null) {
                    progressBar.setVisibility(View.GONE);
                    BookActivity.start(NotificationDetailActivity.this.activityRef.get());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notif_detail);
        // Created before any click can reach logAndOpenBook, whose callbacks dereference it.
        activityRef = new WeakReference<>(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final FontTextView tripTimeText = (FontTextView) findViewById(R.id.tv_datTime);
        final FontTextView nameText = (FontTextView) findViewById(R.id.tv_name);
        final FontTextView titleText = (FontTextView) findViewById(R.id.tv_title);
        final FontTextView messageText = (FontTextView) findViewById(R.id.tv_message);
        final FontTextView titleBannerText = (FontTextView) findViewById(R.id.tv_title_banner);
        final FontTextView nameBannerText = (FontTextView) findViewById(R.id.tv_name_banner);
        final LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.ll_banner);
        final LinearLayout normalLayout = (LinearLayout) findViewById(R.id.ll_normal);
        progressBar = (MaterialProgressBar) findViewById(R.id.mpb_bar);

        Intent intent = getIntent();
        //detect notification id
        notificationId = intent.getIntExtra("trip_id", 0);

        if (intent.getStringExtra("notification").equalsIgnoreCase("5")) {
            bannerLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            // A SimpleTarget is used because the image becomes the layout's background Drawable,
            // not the content of an ImageView.
            Glide.with(this).load(intent.getStringExtra("image")).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    bannerLayout.setBackground(resource);
                }
            });
        } else {
            bannerLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }

        //extract and assign
        tripTimeText.setText(intent.getStringExtra("searchtype"));
        // Both layouts are filled whatever the type; in the banner layout the subtitle serves as
        // the title and the message fills the name field.
        nameText.setText(intent.getStringExtra("extra_status"));
        titleText.setText(intent.getStringExtra("extra_text"));

        titleBannerText.setText(intent.getStringExtra("extra_status"));
        nameBannerText.setText(intent.getStringExtra("address"));

        // Lets links inside the message text respond to taps.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setText(intent.getStringExtra("address"));

        // The profile view gets the image extra, while the image_size_4 value is used only as the
        // banner background.
        Glide.with(this).load(intent.getStringExtra("isAirport"))
                .into((ImageView) findViewById(R.id.iv_profile));


        findViewById(R.id.cv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAndOpenBook();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling and clearing the reference here stop the callbacks from opening booking after the screen is gone.
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        activityRef.clear();
        super.onDestroy();
    }
}
