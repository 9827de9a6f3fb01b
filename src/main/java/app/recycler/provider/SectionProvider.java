package app.recycler.provider;

/**
 * Provider that SectionProviderFactory.createSectionProvider creates for an adapter.
 */
public class SectionProvider {
}
