package app.recycler.provider;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Item provider type returned by ItemProviderFactory.createItemProvider for an adapter.
 */
public class ItemHolderHelper {

    public final void convert(BaseViewHolder holder) {
        throw null;
    }

    public final void setLayoutId(int layout) {
        throw null;
    }

    public final boolean isFullSpan() {
        throw null;
    }

    public final a3.b_2 getLoadMoreView() {
        throw null;
    }

    public final a3.a_2 getItemView() {
        throw null;
    }
}
