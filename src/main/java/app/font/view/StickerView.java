/*
 * Declares only the loading and empty states of the brand list, plus onMessage for text to show.
 */
package app.font.view;

import mvp.BaseView;

/**
 * The sticker sheet as StickerPresenter reports to it: the states of the brand list.
 */
public interface StickerView extends BaseView {

    void showLoading();

    void showEmpty();

    void onMessage(String message);
}
