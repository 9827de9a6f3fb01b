/*
 * Binds each FontSpec to a grid cell. The cell gets the font's thumbnail, loaded by Glide from the
 * address UrlUtils builds, and a selection mark shown only on the cell at selectedPosition.
 * Writing selectedPosition directly redraws nothing. setSelectedPosition redraws just the old cell
 * and the new one.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;

import model.FontSpec;

import util.UrlUtils;

import java.util.List;

/**
 * Font grid of the text sheet: each font's preview image, the selected one marked.
 */
public final class FontAdapter extends BaseQuickAdapter<FontSpec, BaseViewHolder> {

    /**
     * -1 while no font is selected.
     */
    public int selectedPosition = -1;

    public FontAdapter(int layoutResId, List<FontSpec> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, FontSpec item) {
        ImageView ivFont = holder.getView(R.id.ivFont);
        Glide.with(getContext())
                .load(UrlUtils.INSTANCE.toUrl(item.getThumbImg()))
                .into(ivFont);
        // Set in both directions because cells are recycled, and a cell that once showed the mark
        // must hide it again.
        holder.getView(R.id.ivFontSelected).setVisibility(
                holder.getLayoutPosition() == selectedPosition ? View.VISIBLE : View.GONE);
    }

    public final void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // -1 is never notified because it is not an item, so passing -1 only clears the old mark.
        // Passing the current position again redraws that cell twice.
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }
}
