package app.recycler.provider;

import w2.f_2;

/**
 * Each call creates a FooterProvider for the adapter passed in.
 */
public interface FooterProviderFactory {
    FooterProvider createFooterProvider(f_2<?, ?> adapter);
}
