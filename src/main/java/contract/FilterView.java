/*
 * showError needs no implementation of its own, because by default it hands the text to BaseView's
 * showMessage.
 */
package contract;

import model.Filter;
import mvp.BaseView;

/** The filter panel as its presenter sees it. */
public interface FilterView extends BaseView {

    void showLoading(String message);

    void hideLoading();

    /** The filter's image is on disk and can be applied. */
    void onFilterDownloaded(Filter filter);

    default void showError(String message) {
        showMessage(message);
    }
}
