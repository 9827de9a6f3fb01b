/*
 * Creates a FooterProvider for a given quick adapter.
 */
package app.recycler.provider;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface FooterProviderFactory {
    FooterProvider createFooterProvider(BaseQuickAdapter<?, ?> adapter);
}
