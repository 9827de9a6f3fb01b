/*
 * Binds color swatches from the hex strings in ColorItem. An unselected row hides its check icon
 * and gets a pill-shaped fill in its own color, with a 1dp border from
 * ColorUtil.adjustColor(color, 30). The selected row drops that fill and shows the check icon
 * tinted with the item color. setSelectedPosition refreshes the previous row and the new one so
 * the check moves.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;

import model.ColorItem;

import app.helper.GradientUtils;
import app.util.ColorUtil;

import app.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 颜色适配器
 */
public final class ColorAdapter extends BaseQuickAdapter<ColorItem, BaseViewHolder> {

    /**
     * -1 means nothing is checked, so every row starts as a plain swatch.
     */
    public int selectedPosition = -1;

    public ColorAdapter(int layoutResId, List<ColorItem> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ColorItem item) {
        FrameLayout flColor = helper.getView(R.id.flColor);
        ImageView ivChecked = helper.getView(R.id.ivColorChecked);
        if (helper.getPosition() != selectedPosition) {
            ivChecked.setVisibility(View.GONE);
            // The radius is half the swatch height, which is known only after layout, so the
            // drawable is built in a posted task.
            flColor.post(() -> setColorBackground(flColor, item));
        } else {
            flColor.setBackground(null);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // getColor must hold a valid color such as "#RRGGBB".
            ivChecked.setImageTintList(ColorStateList.valueOf(Color.parseColor(item.getColor())));
            ivChecked.setVisibility(View.VISIBLE);
        }
    }

    private static void setColorBackground(FrameLayout flColor, ColorItem item) {
        GradientDrawable gradientDrawable = GradientUtils.INSTANCE.createRoundedDrawable(Color.parseColor(item.getColor()), flColor.getHeight() / 2f);
        gradientDrawable.setStroke(DensityUtil.INSTANCE.dp(1), ColorUtil.INSTANCE.adjustColor(item.getColor(), 30));
        flColor.setBackground(gradientDrawable);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        // No earlier selection means only the new position goes to notifyItemChanged.
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        selectedPosition = position;
        notifyItemChanged(position);
    }

}
