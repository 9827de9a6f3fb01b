/*
 * A framed button view that inflates its own layout and fills an icon and a title from XML
 * attributes. Whenever its size changes, it draws a thin rounded outline on the outline layout.
 * Attributes are parsed before inflation, so the values are ready when the child views are filled.
 */
package com.evrovex.puzzle.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attrs.AttrIdTable;
import app.attrs.ViewIds;
import app.util.DensityUtil;

import com.kuxin.puzzle.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CatButton extends FrameLayout {
    public int iconRes;
    public final ImageView iconView;
    public final LinearLayout outlineLayout;
    public String title = "";
    public final TextView titleView;
    public Map<Integer, View> viewCache;
    public final View viewLayout;

    public CatButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.viewCache = new LinkedHashMap();
        parseAttributes(attributeSet);
        View layout = LayoutInflater.from(context).inflate(R.layout.widget_cat_button, this, true);
        this.viewLayout = layout;
        this.outlineLayout = layout.findViewById(R.id.llOutline);
        this.iconView = layout.findViewById(R.id.ivIcon);
        this.titleView = layout.findViewById(ViewIds.tvTitle);
        this.iconView.setImageResource(this.iconRes);
        this.titleView.setText(this.title);
    }

    public final void parseAttributes(AttributeSet attributeSet) {
        // With no attribute set, as when the view is built from code, iconRes stays 0 and title
        // stays empty.
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, AttrIdTable.CatButton);
            // index 0: icon resource, index 1: title string resource
            this.iconRes = typedArray.getResourceId(0, this.iconRes);
            this.title = getContext().getString(typedArray.getResourceId(1, 0));
            // recycle hands the TypedArray back to the framework, so it must not be read after
            // this line.
            typedArray.recycle();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new drawable is built on every size change. The stroke width in pixels is truncated to
        // an int, so at a density of 2.0 the 1.5 dp stroke is 3 px, and at 1.5 it is 2 px (2.25
        // truncated).
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.INSTANCE.dp(2.0f));
        drawable.setStroke((int) DensityUtil.INSTANCE.dp(1.5f), Color.parseColor("#936AE7"));
        this.outlineLayout.setBackground(drawable);
    }
}
