package app.attrs;

import com.kuxin.puzzle.R;

/** View ids the code looks up, equal to R.id's. */
public final class ViewIds {
    public static final int titleBar = R.id.titleBar;
    public static final int rvWhRatio = R.id.rvWhRatio;
    public static final int rvLayoutTemplate = R.id.rvLayoutTemplate;

    private ViewIds() {
    }
}
