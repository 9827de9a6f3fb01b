/*
 * Extends BaseView with upload progress: show a message, dismiss it, report success.
 */
package loading;

import mvp.BaseView;

/**
 * What the template uploader tells its screen: progress and the end of an upload.
 */
public interface LoadingView extends BaseView {

    void showLoading(String message);

    void dismissDialog();

    void onUploadSuccess();
}
