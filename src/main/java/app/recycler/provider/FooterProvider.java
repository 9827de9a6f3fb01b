package app.recycler.provider;

/**
 * Provider that FooterProviderFactory.createFooterProvider creates for an adapter.
 */
public class FooterProvider {
}
