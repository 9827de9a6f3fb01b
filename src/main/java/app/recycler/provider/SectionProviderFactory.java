/*
 * Creates a SectionProvider for a given quick adapter.
 */
package app.recycler.provider;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface SectionProviderFactory {
    SectionProvider createSectionProvider(BaseQuickAdapter<?, ?> adapter);
}
