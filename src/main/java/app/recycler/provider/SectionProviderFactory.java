package app.recycler.provider;

import w2.f_2;

/**
 * Each call creates a SectionProvider for the adapter passed in.
 */
public interface SectionProviderFactory {
    SectionProvider createSectionProvider(f_2<?, ?> adapter);
}
