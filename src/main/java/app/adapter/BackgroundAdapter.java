/*
 * Binds two kinds of background choice in one list. Type 1 rows show a circular texture thumbnail
 * loaded with Glide, and get a purple 2dp ring only when their layout position equals
 * selectedPosition. Type 2 rows show bold custom text on a light purple filled pill. Both shapes
 * use a GradientDrawable whose corner radius is half the container height, so they are built in
 * post() once layout has measured the view. setSelectedPosition redraws the rows whose state
 * changed, so the ring moves.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;

import de.hdodenhof.circleimageview.CircleImageView;

import model.BackgroundItem;

import app.util.DensityUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

/**
 * 背景适配器
 */
public final class BackgroundAdapter extends BaseMultiItemQuickAdapter<BackgroundItem, BaseViewHolder> {

    /**
     * -1 means no texture is selected, so no row matches and none gets the ring.
     */
    public int selectedPosition = -1;

    public BackgroundAdapter(List<BackgroundItem> data) {
        super(data);
        // Type 2 maps to the custom background layout and type 1 to the texture layout; this
        // adapter registers no layout for any other type.
        addItemType(2, R.layout.rv_item_custom_bg);
        addItemType(1, R.layout.rv_item_texture);
    }

    @Override
    public void convert(BaseViewHolder helper, BackgroundItem item) {
        FrameLayout flContainer = helper.getView(R.id.flContainer);
        if (item.getItemType() == 1) {
            CircleImageView textureView = helper.getView(R.id.ivTexturePreview);
            Glide.with(getContext())
                    .load(item.getThumbUrl())
                    .into(textureView);
            int position = helper.getLayoutPosition();
            // A recycled view may still carry a ring from an earlier row, so an unselected row
            // clears it explicitly.
            if (position != selectedPosition) {
                flContainer.setBackground(null);
            } else {
                flContainer.post(() -> setSelectedStroke(flContainer));
            }
        } else {
            TextView tvText = helper.getView(R.id.tvCustom);
            tvText.getPaint().setFakeBoldText(true);
            flContainer.post(() -> setFillBackground(flContainer));
        }
    }

    private static void setSelectedStroke(FrameLayout flContainer) {
        GradientDrawable textureDrawable = new GradientDrawable();
        // Half the measured height rounds both ends fully; a 40px-high container gets a 20px
        // radius.
        textureDrawable.setCornerRadius(flContainer.getHeight() / 2f);
        textureDrawable.setStroke(DensityUtil.INSTANCE.dp(2), Color.parseColor("#936AE7"));
        flContainer.setBackground(textureDrawable);
    }

    private static void setFillBackground(FrameLayout flContainer) {
        GradientDrawable textureDrawable = new GradientDrawable();
        textureDrawable.setCornerRadius(flContainer.getHeight() / 2f);
        textureDrawable.setColor(Color.parseColor("#EAE0FF"));
        flContainer.setBackground(textureDrawable);
    }

    public final void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        // With no earlier selection only the new position goes to notifyItemChanged. Otherwise the old one goes
        // first, then the field changes.
        if (oldPosition == -1) {
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        } else {
            notifyItemChanged(oldPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

}
