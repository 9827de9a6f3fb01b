/*
 * Callbacks FontListPresenter drives. showLoading comes first, then showEmpty or BaseView's
 * showContent. showLoadingDialog and hideLoadingDialog bracket a font download.
 */
package app.font.view;

import model.FontSpec;

import mvp.BaseView;

/**
 * The font list as FontListPresenter reports to it: the list's states, the download dialog and
 * the font ready to use.
 */
public interface FontListView extends BaseView {

    void showLoading();

    void showEmpty();

    void showError(Exception e);

    void showLoadingDialog(String msg);

    void hideLoadingDialog();

    /** The font's file is on disk. */
    void onFontSelected(FontSpec font);
}
