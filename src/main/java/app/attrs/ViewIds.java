/*
 * Copies the view ids that the code looks up out of R into one table. Each field is read from R
 * when the class initializes, so a lookup through this table finds the same view as a lookup
 * through R. An id that is not listed here cannot be reached through the table, so a new lookup
 * needs a new field.
 */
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
    public static final int backgroundBottomSheet = R.id.backgroundBottomSheet;
    public static final int backgroundPanel = R.id.backgroundPanel;
    public static final int borderPanel = R.id.borderPanel;
    public static final int bottomContainer = R.id.bottomContainer;
    public static final int bottomNavigationBar = R.id.bottomNavigationBar;
    public static final int catButtonAddSticker = R.id.catButtonAddSticker;
    public static final int catButtonAddText = R.id.catButtonAddText;
    public static final int catButtonBackground = R.id.catButtonBackground;
    public static final int catMirrorHorizontally = R.id.catMirrorHorizontally;
    public static final int editPanelToolbar = R.id.editPanelToolbar;
    public static final int editText = R.id.editText;
    public static final int filterPanel = R.id.filterPanel;
    public static final int inputPanel = R.id.inputPanel;
    public static final int keyboardDoneButton = R.id.keyboardDoneButton;
    public static final int layoutPanel = R.id.layoutPanel;
    public static final int photoFilterBar = R.id.photoFilterBar;
    public static final int puzzleEditor = R.id.puzzleEditor;
    public static final int statusBarView = R.id.statusBarView;
    public static final int stickerBottomSheet = R.id.stickerBottomSheet;
    public static final int templatePanel = R.id.templatePanel;
    public static final int textBottomSheet = R.id.textBottomSheet;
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

    /**
     * Private, so the class only ever serves as a holder of these constants.
     */
    private ViewIds() {
    }
}
