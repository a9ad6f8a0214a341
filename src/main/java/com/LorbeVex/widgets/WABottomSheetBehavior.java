/*
 * Bottom-sheet behavior whose touchEnabled flag gates interception: while it is false the behavior
 * declines every intercept, so the sheet cannot claim a touch stream for dragging through
 * interception.
 */
package com.LorbeVex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class WABottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private boolean touchEnabled = false;

    public WABottomSheetBehavior() {
    }

    public WABottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Returning false lets the events reach the child views instead of being taken over by the
        // behavior.
        if (!touchEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }
}
