/*
 * Creates an ItemHolderHelper for a given quick adapter.
 */
package app.recycler.provider;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface ItemProviderFactory {
    ItemHolderHelper createItemProvider(BaseQuickAdapter<?, ?> adapter);
}
