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
        View inflate = LayoutInflater.from(context).inflate(R.layout.widget_cat_button, this, true);
        this.viewLayout = inflate;
        View findViewById = inflate.findViewById(R.id.llOutline);
        this.outlineLayout = (LinearLayout) findViewById;
        View findViewById2 = inflate.findViewById(R.id.ivIcon);
        this.iconView = (ImageView) findViewById2;
        View findViewById3 = inflate.findViewById(ViewIds.tvTitle);
        this.titleView = (TextView) findViewById3;
        this.iconView.setImageResource(this.iconRes);
        this.titleView.setText(this.title);
    }

    public final void parseAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, AttrIdTable.CatButton);
            // index 0: icon resource, index 1: title string resource
            this.iconRes = typedArray.getResourceId(0, this.iconRes);
            // The title attribute is required here. Without it the id is 0, and getString has no
            // resource to resolve.
            String string = getContext().getString(typedArray.getResourceId(1, 0));
            this.title = string;
            // The TypedArray is recycled only after both values are read, and it must not be
            // touched after this call.
            typedArray.recycle();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        LinearLayout linearLayout = this.outlineLayout;
        // A new outline drawable is built on every size change. It has 2 dp corners and a 1.5 dp
        // stroke. The (int) cast drops the fraction, so a 4.5 px stroke becomes 4 px.
        GradientDrawable drawable = new GradientDrawable();
        DensityUtil densityUtil = DensityUtil.INSTANCE;
        drawable.setCornerRadius(densityUtil.dp(2.0f));
        drawable.setStroke((int) densityUtil.dp(1.5f), Color.parseColor("#936AE7"));
        linearLayout.setBackground(drawable);
    }
}
