package ui;

import mvp.BaseView;

/** The layout picker as its presenter sees it. */
public interface LayoutView extends BaseView {

    /** A failure to load the layouts, for the log. */
    void logError(String message);
}
