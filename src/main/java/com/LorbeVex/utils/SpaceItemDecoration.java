/*
 * Puts the same bottom gap under each RecyclerView item, using a size read once from a dimension
 * resource.
 */
package com.LorbeVex.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.LorbeVex.R;

/**
 * Leaves a fixed gap below every row of a list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.list_item_space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom is set, so the last item gets the gap too and the sides are left as they
        // came in.
        outRect.bottom = space;
    }
}
