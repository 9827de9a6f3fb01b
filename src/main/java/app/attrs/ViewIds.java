package app.attrs;

import com.kuxin.puzzle.R;

/** View ids the code looks up, equal to R.id's. */
public final class ViewIds {
    public static final int titleBar = R.id.titleBar;
    public static final int flBack = R.id.flBack;
    public static final int flHome = R.id.flHome;
    public static final int flMakeAgain = R.id.flMakeAgain;
    public static final int flRoundedBg = R.id.flRoundedBg;
    public static final int ivSavedImage = R.id.ivSavedImage;
    public static final int tvCompareFilter = R.id.tvCompareFilter;
    public static final int tvTitle = R.id.tvTitle;

    private ViewIds() {
    }
}
