/*
 * Pads every grid tile by one density-independent pixel on all four sides, so adjacent tiles sit
 * two such pixels apart.
 */
package com.mivorio.dev623845.app663346;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** A small even spacing around each tile of the grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context) {
        // Converted once to pixels with the screen density; at xxhdpi (factor 3) this is 3 px, and
        // the cast truncates any fraction.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
