/*
 * Binds each StickerItem to a grid cell by loading the image at the address UrlUtils makes from
 * the item's url. The cell holds no other state.
 */
package app.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;

import model.StickerItem;

import util.UrlUtils;

import java.util.List;

/**
 * Sticker grid of one brand page in the sticker sheet.
 */
public final class StickerAdapter extends BaseQuickAdapter<StickerItem, BaseViewHolder> {

    public StickerAdapter(int layoutResId, List<StickerItem> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, StickerItem item) {
        ImageView ivSticker = holder.getView(R.id.ivSticker);
        // into() on a reused ImageView replaces the request that view had before, so a recycled
        // cell does not show the previous sticker once the new load finishes.
        Glide.with(getContext())
                .load(UrlUtils.INSTANCE.toUrl(item.getUrl()))
                .into(ivSticker);
    }
}
