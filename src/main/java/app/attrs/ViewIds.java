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
    public static final int rvWhRatio = R.id.rvWhRatio;
    public static final int rvLayoutTemplate = R.id.rvLayoutTemplate;

    private ViewIds() {
    }
}
