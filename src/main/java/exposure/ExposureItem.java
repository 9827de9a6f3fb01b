package exposure;

/**
 * One item reported as exposed; GlobalState.exposedItems collects them.
 */
public class ExposureItem {
}
