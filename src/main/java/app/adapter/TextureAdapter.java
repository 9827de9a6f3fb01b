/*
 * Binds texture thumbnails into square cells sized so five fit across the screen, loading each
 * preview with Glide into a circular image. The cell whose layout position equals selectedPosition
 * gets a purple 2dp ring, and every other cell gets no background. The size comes from getItemSize
 * rather than from the measured view, so the ring is built directly in convert, with no post().
 * setSelectedPosition refreshes the previous cell, if any, and the new one.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;

import de.hdodenhof.circleimageview.CircleImageView;

import model.BackgroundItem;

import me.jessyan.autosize.utils.ScreenUtils;

import app.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 纹理适配器
 */
public final class TextureAdapter extends BaseQuickAdapter<BackgroundItem, BaseViewHolder> {

    public int selectedPosition = -1;

    public TextureAdapter(int layoutResId, List<BackgroundItem> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, BackgroundItem item) {
        Size size = getItemSize();
        FrameLayout flContainer = helper.getView(R.id.flContainer);
        ViewGroup.LayoutParams layoutParams = flContainer.getLayoutParams();
        layoutParams.width = size.getWidth();
        layoutParams.height = size.getHeight();
        flContainer.setLayoutParams(layoutParams);
        CircleImageView ivTexturePreview = helper.getView(R.id.ivTexturePreview);
        Glide.with(getContext())
                .load(item.getThumbUrl())
                .into(ivTexturePreview);
        int position = helper.getLayoutPosition();
        GradientDrawable textureDrawable = null;
        if (position == selectedPosition) {
            textureDrawable = new GradientDrawable();
            textureDrawable.setCornerRadius(size.getHeight() / 2f);
            textureDrawable.setStroke(DensityUtil.INSTANCE.dp(2), Color.parseColor("#936AE7"));
        }
        // Setting null on unselected cells removes a ring that a recycled view may still carry.
        flContainer.setBackground(textureDrawable);
    }

    // Five square items per row across the screen width.
    public final Size getItemSize() {
        int screenWidth = ScreenUtils.getScreenSize(getContext())[0];
        int spaceWidth = DensityUtil.INSTANCE.dp(20);
        int spacerWidth = DensityUtil.INSTANCE.dp(8);
        // 20dp of outer margin and four 8dp gaps come off the width first. On a 1080px screen
        // where those are 60px and 24px, (1080 - 60 - 96) / 5 = 184px per cell, with integer
        // division dropping the remainder.
        int perItemWidth = (screenWidth - spaceWidth - spacerWidth * 4) / 5;
        return new Size(perItemWidth, perItemWidth);
    }

    public final void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
}
