/*
 * Changes how BottomSheetBehavior finds its scrolling child: at a ViewPager2 it searches the view
 * of the page being shown instead of the pager. The class sits in the Material package because the
 * overridden method has package access there, and only a class in that same package can override
 * it.
 */
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Bottom-sheet behavior for sheets holding a ViewPager2. The plain behavior takes the pager's own
 * sideways page list as the sheet's scrolling child; this one looks for it in the page shown.
 * Declared on the sheet in the layout (app:layout_behavior).
 */
public class BottomSheetBehaviorFix<V extends View> extends BottomSheetBehavior<V> {

    public BottomSheetBehaviorFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    View findScrollingChild(View view) {
        if (view instanceof ViewPager2) {
            ViewPager2 pager = (ViewPager2) view;
            // A ViewPager2's first child is its internal RecyclerView of pages, and the cast
            // relies on that.
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            // Gives null while the current page has not been laid out, as before the first layout;
            // then no scrolling child is reported.
            RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
            return page == null ? null : super.findScrollingChild(page.itemView);
        }
        return super.findScrollingChild(view);
    }
}
