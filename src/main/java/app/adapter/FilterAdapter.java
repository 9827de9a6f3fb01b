/*
 * Binds a filter strip that mixes filter cards (type 0) with separators (type 1). A card shows a
 * Glide thumbnail and its name on a label tinted with the filter's labelColor. Its selection mask
 * is visible only when its layout position equals selectedPosition. A separator gets a grey pill
 * background, sized after layout. setSelectedPosition and isSelected both use that one index.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kuxin.puzzle.R;

import model.Filter;

import app.helper.GradientUtils;

import util.UrlUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public final class FilterAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final Companion Companion = new Companion();

    /**
     * -1 leaves every mask hidden; separators hold positions too, so indices count them.
     */
    public int selectedPosition = -1;

    public FilterAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0,R.layout.rv_item_filter);
        addItemType(1,R.layout.rv_item_filter_separate);
    }

    @Override
    public void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item.getItemType() == 0) {
            // Type 0 items are cast to Filter, so a type 0 entry that is not a Filter throws
            // ClassCastException here.
            Filter filter = (Filter) item;
            ImageView ivFilter = helper.getView(R.id.ivFilter);
            RelativeLayout rlName = helper.getView(R.id.rlFilterName);
            TextView tvName = helper.getView(R.id.tvFilterName);
            RelativeLayout rlSelectedMask = helper.getView(R.id.rlSelectedMask);
            Glide.with(getContext())
                    .load(UrlUtils.INSTANCE.toUrl(filter.getThumbImg()))
                    .into(ivFilter);
            // labelColor must be a string that Color.parseColor accepts, or binding this row
            // throws.
            rlName.setBackgroundColor(Color.parseColor(filter.getLabelColor()));
            tvName.setText(filter.getName());
            rlSelectedMask.setVisibility(selectedPosition == helper.getLayoutPosition() ? View.VISIBLE : View.GONE);
        } else {
            View viewSeparate = helper.getView(R.id.viewSeparate);
            viewSeparate.post(()-> setSeparatorBackground(viewSeparate));
        }
    }

    private static void setSeparatorBackground(View viewSeparate) {
        viewSeparate.setBackground(
                GradientUtils.INSTANCE.createRoundedDrawable(Color.parseColor("#CDCFD3"), viewSeparate.getHeight() / 2f)
        );
    }

    public final boolean isSelected(int position) {
        return this.selectedPosition == position;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setSelectedPosition(int position) {
        // Unlike the other adapters, no per-position update is made here. Only notifyDataSetChanged is called after
        // the field changes.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
