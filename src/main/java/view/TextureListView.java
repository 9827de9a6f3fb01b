/*
 * Callbacks a texture-list presenter drives: a blocking loading message, the list's loading,
 * content, empty and error states, short messages, and the picked background.
 */
package view;

import model.BackgroundItem;
import mvp.BaseView;

/** The texture list as its presenter sees it. */
public interface TextureListView extends BaseView {

    void showLoading(String message);

    void hideLoading();

    void showLoadingState();

    void showContentState();

    void showEmptyState();

    void showErrorState(Exception e);

    void onMessage(String message);

    /** The background's image is on disk and can be shown. */
    void onBackgroundSelected(BackgroundItem background);
}
