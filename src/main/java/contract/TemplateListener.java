/*
 * showError needs no implementation of its own, because by default it goes through BaseView's
 * showMessage like any other message.
 */
package contract;

import app.canvas.TemplateInfo;
import mvp.BaseView;

/** The template list as its presenter sees it. */
public interface TemplateListener extends BaseView {

    void showLoading(String message);

    void hideLoading();

    /** The template and every resource it names are on disk. */
    void onTemplateLoaded(TemplateInfo template);

    default void showError(String message) {
        showMessage(message);
    }
}
