/*
 * Binds layout choices, each a Glide thumbnail with a mask image over it. The mask is hidden on
 * the row whose layout position equals selectedPosition and shown on every other row, so only the
 * selected layout is drawn without it. setSelectedPosition moves that index and redraws the
 * affected rows.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class LayoutAdapter extends BaseQuickAdapter<LayoutListDto.LayoutInfoDto, BaseViewHolder> {

    public final List<LayoutListDto.LayoutInfoDto> items;
    public final int layoutId;
    /**
     * Starts at -1, so before any selection every preview shows its mask.
     */
    public int selectedPosition;

    public LayoutAdapter(int layoutResId, List<LayoutListDto.LayoutInfoDto> items) {
        super(layoutResId, items);
        this.layoutId = layoutResId;
        // items is the same list handed to the base adapter.
        this.items = items;
        this.selectedPosition = -1;
    }

    @Override
    public void convert(BaseViewHolder holder, LayoutListDto.LayoutInfoDto item) {
        ImageView ivPreview = holder.getView(R.id.ivPreview);
        ImageView ivPreviewSelectedMask = holder.getView(R.id.ivPreviewSelectedMask);

        Glide.with(getContext())
                .load(item.getThumbImg())
                .into(ivPreview);
        int position = holder.getLayoutPosition();
        ivPreviewSelectedMask.setVisibility(position == this.selectedPosition ? View.GONE : View.VISIBLE);
    }

    public final void setSelectedPosition(int position) {
        // -1 clears the selection, so only the old position is passed to notifyItemChanged. Otherwise the old
        // position goes first, then the new one.
        if (position == -1) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            // Clearing redraws only the row that lost the selection, since no other row changes
            // state.
            notifyItemChanged(oldPosition);
        } else {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
        }
    }

}
