/*
 * Stateless UI helpers: fragment swaps, rendering a marker layout to a bitmap, window touch flags,
 * drawable loading, a progress dialog, a slide enter transition, keyboard control, an alert dialog
 * fragment, custom toasts and starting an activity with a scene transition. Each works only on the
 * context, activity or view passed in, and they touch views and windows, so they run on the main
 * thread.
 */
package com.LorbeVex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.LorbeVex.R;
import com.LorbeVex.widgets.AlertDialogFragment;
import com.LorbeVex.widgets.FontTextView;

public class UiUtils {


    public static void replaceFragment(FragmentManager manager, Fragment fragment,
                                       int frameId) {
        // commit schedules the replacement instead of running it at once. It throws
        // IllegalStateException if the activity has already saved its state.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.commit();
    }

    public static Bitmap createMarkerBitmap(Context context, boolean pickup, String
            fare, String time) {
        Bitmap returnedBitmap = null;

        // context must be an Activity, because it is cast below to read the window's display
        // metrics.
        View markerLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_marker_layout, null);
        FontTextView tv_fare = markerLayout.findViewById(R.id.tv_fare);
        FontTextView tv_minutes = markerLayout.findViewById(R.id.tv_minutes);
        AppCompatImageView iv_marker = markerLayout.findViewById(R.id.iv_marker);

        tv_fare.setText(fare);
        // An empty or null time hides the minutes line with GONE, so it takes no space in the
        // measured bitmap.
        if (!TextUtils.isEmpty(time)) {
            tv_minutes.setVisibility(View.VISIBLE);
            tv_minutes.setText(time);
        } else {
            tv_minutes.setText("");
            tv_minutes.setVisibility(View.GONE);
        }
        if (pickup)
            iv_marker.setImageDrawable(getDrawable(context.getResources(), R.drawable.ic_tracker_pin));
        else
            iv_marker.setImageDrawable(getDrawable(context.getResources(), R.drawable.ic_drop_location_new));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        markerLayout.setLayoutParams(layoutParams);
        // Raw pixel counts carry no MeasureSpec mode bits, so both dimensions are measured as
        // UNSPECIFIED and the layout takes its wrapped content size.
        markerLayout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerLayout.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerLayout.buildDrawingCache();

        // The bitmap takes the measured size, not the full-display bounds given to layout, so draw
        // fills only the marker's own area.
        returnedBitmap = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout
                .getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        markerLayout.draw(canvas);
        return returnedBitmap;
    }


    public static void setFullScreenFlag(Activity activity, boolean enable) {
        // true sets FLAG_NOT_TOUCHABLE, so the window receives no touch events; false clears the
        // flag.
        if (enable) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses the drawable's intrinsic size. A null drawable, or one with no intrinsic size
        // (reported as -1), fails here.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        return drawableToBitmap(drawable);
    }


    public static Dialog createProgressDialog(Context context) {
        Dialog progDia = new Dialog(context);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = progDia.getWindow();
        // requestFeature must run before setContentView, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets only the layout's own content show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progDia.setContentView(R.layout.dia_progress);
        // Neither back nor a touch outside closes the dialog, so the caller must dismiss it.
        progDia.setCancelable(false);
        progDia.setCanceledOnTouchOutside(false);
        return progDia;
    }

    public static Drawable getDrawable(Resources resources, int resId) {
        // A null theme means theme attributes inside the drawable are not resolved.
        return ResourcesCompat.getDrawable(resources, resId, null);
    }

    public static void setSlideTransition(Window window, Context context) {
        // Below API 23 the window's enter transition is left as it was.
        if (AppUtils.isMarshmallow()) {
            Slide slideTransition = new Slide();
            slideTransition.setSlideEdge(GravityCompat.END);
            slideTransition.setDuration(context.getResources().getInteger(R.integer
                    .anim_duration_medium));
            window.setEnterTransition(slideTransition);
        }
    }

    public static void toggleKeyboard(final View view, boolean show) {
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager)
                    view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (show) {
                // Showing is posted 200 ms later on the view's queue, after work already queued
                // there. Hiding runs at once through the view's window token.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(view, 0);
                    }
                }, 200);


            } else {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    public static AlertDialogFragment showBottomDialog(final FragmentActivity context,
                                                       final String title,
                                                       final String desc,
                                                       String posText,
                                                       String negText,
                                                       final AlertDialogFragment.DialogActionListener
                                                               posAction,
                                                       final AlertDialogFragment.DialogActionListener
                                                               negAction, final
                                                       boolean cancelable) {

        AlertDialogFragment dialog = null;

        // Returns null for a finishing or destroyed activity, and also when building or showing
        // the dialog throws, so callers must handle null.
        if (context.isFinishing() || context.isDestroyed())
            return null;

        try {
            dialog = AlertDialogFragment.newInstance(title, desc, posText, negText);
            dialog.setListeners(posAction, negAction);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_theme);
            dialog.setCancelable(cancelable);
            // The empty tag means the dialog cannot be found by a distinct tag in the fragment
            // manager.
            dialog.show(context.getSupportFragmentManager(), "");
            return dialog;
        } catch (Exception ignored) {

        }

        return null;

    }


    public static void showShortToast(Activity activity, String text) {
        showToast(activity, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Activity activity, String message, int duration) {
        // Nothing is shown once the activity is finishing. The toast uses the application context
        // with the inflated custom layout, centred on screen.
        if (activity.isFinishing()) return;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                null);

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

  

    public static void startActivityWithTransition(Intent startingIntent,
                                                   Activity activity) {
        if (AppUtils.isLollipop()) {
            // Only the status-bar and navigation-bar backgrounds are shared elements here, with no
            // extra pairs. Before API 21 the activity starts with no scene transition.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    TransitionUtils.getTransitionPairs(activity, true)).toBundle();
            activity.startActivity(startingIntent, bundle);
        } else {
            activity.startActivity(startingIntent);
        }
    }

   
}
