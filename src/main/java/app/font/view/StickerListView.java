/*
 * Callbacks for one brand's sticker page. The list goes through showLoading, then showEmpty or
 * showError. A download opens with showLoadingDialog and closes with hideLoading.
 */
package app.font.view;

import model.StickerItem;

import mvp.BaseView;

/**
 * A brand's sticker page as StickerListPresenter reports to it: the list's states, the download
 * dialog and the sticker ready to use.
 */
public interface StickerListView extends BaseView {

    void showLoading();

    void showEmpty();

    void showError(Throwable error);

    void showLoadingDialog(String msg);

    /** Dismisses the download dialog. */
    void hideLoading();

    /** The sticker's file is on disk. */
    void showSticker(StickerItem sticker);
}
