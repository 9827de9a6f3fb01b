/*
 * Lists the calls the editor's presenter makes on its screen, on top of what BaseView already
 * provides.
 */
package contract;

import app.canvas.TemplateInfo;
import mvp.BaseView;

/**
 * What the puzzle editor's presenter tells its screen.
 */
public interface PuzzleEditView extends BaseView {

    /** The template to lay the screen's photos into. */
    void showTemplate(TemplateInfo template);

    void onReady();

    void showLoading(String message);

    void dismissDialog();

    /** The canvas was saved as an image at this path. */
    void onImageSaved(String filePath);
}
