// Stand-in for com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration (not served by a
// registry): item offsets that put spacing.horizontal between neighbouring columns,
// spacing.vertical between neighbouring rows and spacing.edges around the whole list, for linear
// and grid layout managers in either orientation. Across the lines of a grid the extra space is
// shared so that all cells keep the same size.
package com.grzegorzojdana.spacingitemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Spacing spacing;

    public SpacingItemDecoration(Spacing spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean vertical = !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;

        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        int line = position;
        int lastLine = itemCount - 1;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            line = lookup.getSpanGroupIndex(position, spanCount);
            lastLine = lookup.getSpanGroupIndex(itemCount - 1, spanCount);
        }
        Rect edges = spacing.getEdges();

        // Along the scroll direction: the leading edge before the first line, the gap after every
        // line but the last, which gets the trailing edge.
        int lineGap = vertical ? spacing.getVertical() : spacing.getHorizontal();
        int leading = line == 0 ? (vertical ? edges.top : edges.left) : 0;
        int trailing = line == lastLine ? (vertical ? edges.bottom : edges.right) : lineGap;

        // Across it: every cell gives up the same share of both edges and all gaps.
        int gap = vertical ? spacing.getHorizontal() : spacing.getVertical();
        int startEdge = vertical ? edges.left : edges.top;
        int endEdge = vertical ? edges.right : edges.bottom;
        float share = (startEdge + endEdge + (spanCount - 1) * gap) / (float) spanCount;
        float start = startEdge + spanIndex * (gap - share);
        float end = spanSize * share - (spanSize - 1) * gap - start;

        if (vertical) {
            outRect.set(Math.round(start), leading, Math.round(end), trailing);
        } else {
            outRect.set(leading, Math.round(start), trailing, Math.round(end));
        }
    }
}
