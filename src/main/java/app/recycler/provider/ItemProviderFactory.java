package app.recycler.provider;

import w2.f_2;

/**
 * Each call creates an item provider for the adapter passed in.
 */
public interface ItemProviderFactory {
    ItemHolderHelper createItemProvider(f_2<?, ?> adapter);
}
