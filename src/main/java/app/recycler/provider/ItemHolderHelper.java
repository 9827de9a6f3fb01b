/*
 * Declares final operations that take a view holder or a layout id, or that return a full-span
 * flag, a load-more view or a load-more status, for the providers that ItemProviderFactory
 * creates.
 */
package app.recycler.provider;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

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

    public final BaseLoadMoreView getLoadMoreView() {
        throw null;
    }

    public final LoadMoreStatus getItemView() {
        throw null;
    }
}
