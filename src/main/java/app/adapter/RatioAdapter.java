/*
 * Binds aspect-ratio choices as icons. Each AspectRatio supplies two drawable resource ids: the
 * selected row reads its id through getWidth and the others through getHeight. setSelectedPosition
 * updates the index and redraws the rows whose state changed.
 */
package app.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.canvas.AspectRatio;

import java.util.List;

public final class RatioAdapter extends BaseQuickAdapter<AspectRatio, BaseViewHolder> {

    public final List<AspectRatio> items;
    public final int layoutId;
    public int selectedPosition;

    public RatioAdapter(int layoutResId, List<AspectRatio> items) {
        super(layoutResId, items);
        this.layoutId = layoutResId;
        this.items = items;
        // -1 means no ratio is selected, so every row starts with its getHeight resource.
        this.selectedPosition = -1;
    }

    @Override
    public void convert(BaseViewHolder holder, AspectRatio item) {
        ImageView ivRatio = holder.getView(R.id.ivRatio);

        int position = holder.getLayoutPosition();

        // Both getters are passed to setImageResource, so each must return a valid drawable id.
        ivRatio.setImageResource(position == this.selectedPosition ? item.getWidth() : item.getHeight());
    }

    public final void setSelectedPosition(int position) {
        // -1 clears the selection, so only the old position is passed to notifyItemChanged.
        if (position == -1) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
        } else {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
        }
    }

}
