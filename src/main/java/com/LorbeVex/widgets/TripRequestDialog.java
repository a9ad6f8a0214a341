/*
 * Dialog shown while a trip request waits for an answer: it shows the pickup and drop text, an
 * animated loading image and a progress bar that fills one step per second over durationSeconds.
 * setTripDetails must be called before the view is created, since onViewCreated uses the duration
 * for both the timeout and the bar's maximum. When the timeout fires, the dialog dismisses itself
 * and reports to the BookView listener with both flags false. onStop cancels both the timeout and
 * the ticking.
 */
package com.LorbeVex.widgets;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.LorbeVex.R;
import com.LorbeVex.book.BookView;
import com.LorbeVex.book.model.data.BookResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;

public class TripRequestDialog extends AppCompatDialogFragment {

    private FontTextView pickupView, dropView;

    private String pickupText = "", dropText = "";

    private ProgressBar progressBar;
    private ImageView loadImage;

    private BookView listener;
    private int durationSeconds;
    private BookResponse.Detail bookDetail;

    /**
     * Created in onViewCreated, so onStop checks it for null in case the view was never built.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
            if (listener != null) {
                listener.onTripDetailsLoaded(bookDetail, false, false);
            }
        }
    };

    /**
     * Counts the ticks since the view was created. The bar's maximum equals durationSeconds, so
     * the bar is full when this count reaches it.
     */
    private int elapsedSeconds = 0;
    private Handler tickHandler = new Handler();
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops re-posting once the count reaches durationSeconds; with a duration of 30 the
            // bar advances 30 times, once per second.
            if (elapsedSeconds < durationSeconds) {
                elapsedSeconds++;
                if (progressBar != null) {
                    progressBar.setProgress(elapsedSeconds);
                }
                // Removing the callback before re-posting keeps at most one pending tick in the
                // queue.
                tickHandler.removeCallbacks(this);
                tickHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Null pickup or drop text is stored as an empty string, which onViewCreated treats as absent.
     */
    public void setTripDetails(int durationSeconds, BookResponse.Detail detail, BookView listener,
                               String pickupText, String dropText) {
        this.durationSeconds = durationSeconds;
        this.bookDetail = detail;
        this.listener = listener;
        this.pickupText = pickupText != null ? pickupText : "";
        this.dropText = dropText != null ? dropText : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dia_trip_request, container, false);
    }

    @Override
    public void onStop() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        if (tickHandler != null) {
            tickHandler.removeCallbacks(tickRunnable);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ShapeRipple rippleView = view.findViewById(R.id.ripple);

        pickupView = view.findViewById(R.id.tv_pickup_location);
        dropView = view.findViewById(R.id.tv_drop_location);
        progressBar = view.findViewById(R.id.progress_circular);
        loadImage = view.findViewById(R.id.iv_load);

        timeoutHandler = new Handler();
        // Converts seconds to milliseconds: a duration of 30 fires the timeout after 30000 ms.
        timeoutHandler.postDelayed(timeoutRunnable, durationSeconds * 1000);
        progressBar.setIndeterminate(false);
        progressBar.setMax(durationSeconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.aaa)));
        } else {
            // Platforms older than Lollipop have no progress tint list, so the same color is
            // applied as a filter on the progress drawable.
            progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.aaa), PorterDuff.Mode.SRC_IN);
        }
        tickHandler.postDelayed(tickRunnable, 1000);

        if (!TextUtils.isEmpty(pickupText)) {
            pickupView.setText(pickupText);
        }

        if (!TextUtils.isEmpty(dropText)) {
            dropView.setText(dropText);
        } else {
            // An empty drop location shows a hint in place of text.
            dropView.setHint(getString(R.string.destination_will_be_added_later));
        }

        if (getActivity() != null) {
            DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(loadImage);
            Glide.with(getActivity())
                    .load(R.raw.loading_anim)
                    .into(imageViewTarget);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
