/*
 * Holds a single view reference; a later attach replaces the earlier one, and onAttach fires only
 * for views that implement BaseView.
 */
package mvp;

/**
 * Base of the presenters: holds the view that hears of results. Presenters call it through
 * getView(), which is null until attach runs; attach tells a BaseView through onAttach.
 */
public abstract class BasePresenter<V> {

    private V view;

    public void attach(V view) {
        this.view = view;
        if (view instanceof BaseView) {
            ((BaseView) view).onAttach();
        }
    }

    public V getView() {
        return view;
    }
}
