/*
 * Binds brand tabs with the brand name and a Glide-loaded icon, whose path UrlUtils.toUrl turns
 * into a URL. The row equal to selectedPosition gets the textSelect title color and every other
 * row gets textUnSelect. setSelectedPosition stores the index and redraws the whole list.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;

import app.util.ColorUtil;
import util.UrlUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class BrandTabAdapter extends BaseQuickAdapter<StickerBrandListDto.Brand, BaseViewHolder> {

    /**
     * Starts at 0 as an int field default, so the first tab shows as selected before any call.
     */
    public int selectedPosition;

    public BrandTabAdapter(int layoutResId, List<StickerBrandListDto.Brand> items) {
        super(layoutResId, items);
    }

    @Override
    public void convert(BaseViewHolder holder, StickerBrandListDto.Brand item) {
        TextView tvTabTitle = holder.getView(R.id.tvTabTitle);
        ImageView ivTab = holder.getView(R.id.ivTab);

        tvTabTitle.setText(item.getBrandName());
        Glide.with(getContext())
                .load(UrlUtils.INSTANCE.toUrl(item.getThumbImg()))
                .into(ivTab);
        int position = holder.getPosition();
        tvTabTitle.setTextColor(
                position == this.selectedPosition ? ColorUtil.INSTANCE.getColor(getContext(), R.color.textSelect) : ColorUtil.INSTANCE.getColor(getContext(), R.color.textUnSelect)
        );
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Every row is rebound, not just the old and new ones, so all title colors are recomputed.
        notifyDataSetChanged();
    }

}
