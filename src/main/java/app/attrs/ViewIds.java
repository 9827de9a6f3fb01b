package app.attrs;

import com.kuxin.puzzle.R;

/** View ids the code looks up, equal to R.id's. */
public final class ViewIds {
    public static final int titleBar = R.id.titleBar;
    public static final int addButton = R.id.addButton;
    public static final int closeButton = R.id.closeButton;
    public static final int confirmButton = R.id.confirmButton;
    public static final int dismissButton = R.id.dismissButton;
    public static final int llPageContent = R.id.llPageContent;
    public static final int overlay = R.id.overlay;
    public static final int recyclerView = R.id.recyclerView;
    public static final int rvFontList = R.id.rvFontList;
    public static final int seekBar = R.id.seekBar;
    public static final int seekBarAlpha = R.id.seekBarAlpha;
    public static final int seekBarSpacing = R.id.seekBarSpacing;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tipText = R.id.tipText;
    public static final int tvCenter = R.id.tvCenter;
    public static final int tvHorizontal = R.id.tvHorizontal;
    public static final int tvLeft = R.id.tvLeft;
    public static final int tvRight = R.id.tvRight;
    public static final int tvVertical = R.id.tvVertical;
    public static final int viewPager = R.id.viewPager;
    public static final int rvWhRatio = R.id.rvWhRatio;
    public static final int rvLayoutTemplate = R.id.rvLayoutTemplate;

    private ViewIds() {
    }
}
