/*
 * Keeps the photo editor's screen state in an Android ViewModel, so it outlives the Activity or
 * Fragment that reads it. Callers write the state through setters or directly through the fields
 * and read it back through getters; no method here depends on another, so calls can come in any
 * order. The three bottom-bar tab lists are built lazily by singleton suppliers on the first call
 * to their getter, with titles read from the application's resources. Each list is then cached for
 * the life of the view model. The default and compact lists hold the same five tabs, while the
 * full list adds layout and border for seven.
 */
package app.navigation;

import androidx.lifecycle.ViewModel;

import com.kuxin.puzzle.R;
import com.evrovex.App;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.canvas.TemplateInfo;
import constant.Constants;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

/**
 * Holds navigation state for the editor: template, selected tab, saved data, launch arguments,
 * counters, canvas type, edit photos and three tab lists. Every field is public, so writes can
 * bypass the setters.
 */
public final class NavigationViewModel extends ViewModel {

    /**
     * The template being edited; null until setCurrent runs, and setCurrent also accepts null, so
     * callers of getCurrent must handle null.
     */
    public TemplateInfo current;

    /**
     * Null until setSelectedTab runs; that setter never touches any tab's own selected flag, so
     * this field and the flags on the cached TabItems can disagree unless callers update both.
     */
    public BottomNavigationBar.TabItem selectedTab;

    /**
     * The saved work's elements as JSON, set when the picture is saved; it has no getter here.
     */
    public String editorData = "";

    /**
     * Starts empty and setArguments rejects null, so it stays non-null unless the public field is
     * assigned directly.
     */
    public String arguments = "";
    /**
     * Counter starting at 1; no method in this class reads or changes it.
     */
    public int step = 1;
    /**
     * The photo picker's limit the editor was opened with, handed on unchanged to the screens it
     * opens. Starts at 1.
     */
    public int maxPhotoCount = 1;
    /**
     * setCanvasType stores any int, not only values of Constants.CanvasType.
     */
    public int canvasType = Constants.CanvasType.Companion.getDefaultMode();

    /**
     * getEditPhotos returns this same list, so callers that change it change this state.
     */
    public ArrayList<String> editPhotos = new ArrayList<>();

    /**
     * Each Lazy runs its supplier once, on the first getter call, and returns that same list
     * afterwards; kotlin's default lazy is synchronized, so concurrent first calls still build a
     * single list.
     */
    public final Lazy defaultTabsLazy = LazyKt.lazy(DefaultTabsSupplier.INSTANCE);

    /**
     * Filled by CompactTabsSupplier, which builds the same five tabs in the same order as the
     * default list, as separate TabItem objects.
     */
    public final Lazy compactTabsLazy = LazyKt.lazy(CompactTabsSupplier.INSTANCE);

    /**
     * Filled by FullTabsSupplier: the five default tabs plus layout and border, which are inserted
     * right after template.
     */
    public final Lazy fullTabsLazy = LazyKt.lazy(FullTabsSupplier.INSTANCE);

    /**
     * One shared INSTANCE serves every view model; it holds no state, and each invoke creates new
     * TabItem objects, so no two view models share tabs.
     */
    public static final class DefaultTabsSupplier extends Lambda<List<BottomNavigationBar.TabItem>> implements kotlin.jvm.functions.Function0<List<BottomNavigationBar.TabItem>> {

        public static final DefaultTabsSupplier INSTANCE = new DefaultTabsSupplier();

        public DefaultTabsSupplier() {
            // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments, matching
            // Function0.
            super(0);
        }

        @Override
        public final List<BottomNavigationBar.TabItem> invoke() {
            BottomNavigationBar.TabItem templateTab = new BottomNavigationBar.TabItem();

            // Titles are resolved when the lazy first runs, so they follow the locale at that
            // moment and are not refreshed later for this view model.
            App app = App.companion.getApp();
            templateTab.setTitle(app.getString(R.string.template));
            // Every tab starts unselected; marking one as selected is left to callers.
            templateTab.setSelected(false);
            templateTab.setSelectedIcon(R.drawable.ic_template_selected);
            templateTab.setUnselectedIcon(R.drawable.ic_template_un_select);

            BottomNavigationBar.TabItem filterTab = new BottomNavigationBar.TabItem();
            App app2 = App.companion.getApp();
            filterTab.setTitle(app2.getString(R.string.photo_filter));
            filterTab.setSelected(false);
            filterTab.setSelectedIcon(R.drawable.ic_photo_filter_selected);
            filterTab.setUnselectedIcon(R.drawable.ic_photo_filter_un_select);

            BottomNavigationBar.TabItem textTab = new BottomNavigationBar.TabItem();
            App app3 = App.companion.getApp();
            textTab.setTitle(app3.getString(R.string.text));
            textTab.setSelected(false);
            textTab.setSelectedIcon(R.drawable.ic_font_selected);
            textTab.setUnselectedIcon(R.drawable.ic_font_un_select);

            BottomNavigationBar.TabItem stickerTab = new BottomNavigationBar.TabItem();
            App app4 = App.companion.getApp();
            stickerTab.setTitle(app4.getString(R.string.sticker));
            stickerTab.setSelected(false);
            stickerTab.setSelectedIcon(R.drawable.ic_sticker_selected);
            stickerTab.setUnselectedIcon(R.drawable.ic_sticker_un_select);

            BottomNavigationBar.TabItem backgroundTab = new BottomNavigationBar.TabItem();
            App app5 = App.companion.getApp();
            backgroundTab.setTitle(app5.getString(R.string.background));
            backgroundTab.setSelected(false);
            backgroundTab.setSelectedIcon(R.drawable.ic_bg_selected);
            backgroundTab.setUnselectedIcon(R.drawable.ic_bg_un_select);
            // List order follows this array, so the filter tab sits at index 1 and the background
            // tab comes last.
            return CollectionsKt.listOf(new BottomNavigationBar.TabItem[]{templateTab, filterTab, textTab, stickerTab, backgroundTab});
        }
    }

    /**
     * Despite its name it builds exactly what DefaultTabsSupplier builds: template, filter, text,
     * sticker, background.
     */
    public static final class CompactTabsSupplier extends Lambda<List<BottomNavigationBar.TabItem>> implements kotlin.jvm.functions.Function0<List<BottomNavigationBar.TabItem>> {

        public static final CompactTabsSupplier INSTANCE = new CompactTabsSupplier();

        public CompactTabsSupplier() {
            super(0);
        }

        @Override
        public final List<BottomNavigationBar.TabItem> invoke() {
            BottomNavigationBar.TabItem templateTab = new BottomNavigationBar.TabItem();

            App app = App.companion.getApp();
            templateTab.setTitle(app.getString(R.string.template));
            templateTab.setSelected(false);
            templateTab.setSelectedIcon(R.drawable.ic_template_selected);
            templateTab.setUnselectedIcon(R.drawable.ic_template_un_select);

            BottomNavigationBar.TabItem filterTab = new BottomNavigationBar.TabItem();
            App app2 = App.companion.getApp();
            filterTab.setTitle(app2.getString(R.string.photo_filter));
            filterTab.setSelected(false);
            filterTab.setSelectedIcon(R.drawable.ic_photo_filter_selected);
            filterTab.setUnselectedIcon(R.drawable.ic_photo_filter_un_select);

            BottomNavigationBar.TabItem textTab = new BottomNavigationBar.TabItem();
            App app3 = App.companion.getApp();
            textTab.setTitle(app3.getString(R.string.text));
            textTab.setSelected(false);
            textTab.setSelectedIcon(R.drawable.ic_font_selected);
            textTab.setUnselectedIcon(R.drawable.ic_font_un_select);

            BottomNavigationBar.TabItem stickerTab = new BottomNavigationBar.TabItem();
            App app4 = App.companion.getApp();
            stickerTab.setTitle(app4.getString(R.string.sticker));
            stickerTab.setSelected(false);
            stickerTab.setSelectedIcon(R.drawable.ic_sticker_selected);
            stickerTab.setUnselectedIcon(R.drawable.ic_sticker_un_select);

            BottomNavigationBar.TabItem backgroundTab = new BottomNavigationBar.TabItem();
            App app5 = App.companion.getApp();
            backgroundTab.setTitle(app5.getString(R.string.background));
            backgroundTab.setSelected(false);
            backgroundTab.setSelectedIcon(R.drawable.ic_bg_selected);
            backgroundTab.setUnselectedIcon(R.drawable.ic_bg_un_select);
            // listOf over an array gives a fixed-size list, as for the default tabs, so callers
            // cannot add or remove tabs here, unlike the full list.
            return CollectionsKt.listOf(new BottomNavigationBar.TabItem[]{templateTab, filterTab, textTab, stickerTab, backgroundTab});
        }
    }

    public static final class FullTabsSupplier extends Lambda<List<BottomNavigationBar.TabItem>> implements kotlin.jvm.functions.Function0<List<BottomNavigationBar.TabItem>> {

        public static final FullTabsSupplier INSTANCE = new FullTabsSupplier();

        public FullTabsSupplier() {
            super(0);
        }

        @Override
        public final List<BottomNavigationBar.TabItem> invoke() {
            // A mutable ArrayList filled by add, so list order is the order of the add calls:
            // template, layout, border, filter, text, sticker, background, which puts filter at
            // index 3 rather than 1 as in the five-tab lists.
            List<BottomNavigationBar.TabItem> tabs = new ArrayList<>();
            BottomNavigationBar.TabItem templateTab = new BottomNavigationBar.TabItem();
            App app = App.companion.getApp();
            templateTab.setTitle(app.getString(R.string.template));
            templateTab.setSelected(false);
            templateTab.setSelectedIcon(R.drawable.ic_template_selected);
            templateTab.setUnselectedIcon(R.drawable.ic_template_un_select);

            tabs.add(templateTab);

            // Layout and border tabs exist only in this list.
            BottomNavigationBar.TabItem layoutTab = new BottomNavigationBar.TabItem();
            App app2 = App.companion.getApp();
            layoutTab.setTitle(app2.getString(R.string.layout));
            layoutTab.setSelected(false);
            layoutTab.setSelectedIcon(R.drawable.ic_layout_selected);
            layoutTab.setUnselectedIcon(R.drawable.ic_layout_un_select);

            tabs.add(layoutTab);

            BottomNavigationBar.TabItem borderTab = new BottomNavigationBar.TabItem();
            App app3 = App.companion.getApp();
            borderTab.setTitle(app3.getString(R.string.border));
            borderTab.setSelected(false);
            borderTab.setSelectedIcon(R.drawable.ic_border_selected);
            borderTab.setUnselectedIcon(R.drawable.ic_border_un_select);

            tabs.add(borderTab);

            BottomNavigationBar.TabItem filterTab = new BottomNavigationBar.TabItem();
            App app4 = App.companion.getApp();
            filterTab.setTitle(app4.getString(R.string.photo_filter));
            filterTab.setSelected(false);
            filterTab.setSelectedIcon(R.drawable.ic_photo_filter_selected);
            filterTab.setUnselectedIcon(R.drawable.ic_photo_filter_un_select);

            tabs.add(filterTab);

            BottomNavigationBar.TabItem textTab = new BottomNavigationBar.TabItem();
            App app5 = App.companion.getApp();
            textTab.setTitle(app5.getString(R.string.text));
            textTab.setSelected(false);
            textTab.setSelectedIcon(R.drawable.ic_font_selected);
            textTab.setUnselectedIcon(R.drawable.ic_font_un_select);

            tabs.add(textTab);

            BottomNavigationBar.TabItem stickerTab = new BottomNavigationBar.TabItem();
            App app6 = App.companion.getApp();
            stickerTab.setTitle(app6.getString(R.string.sticker));
            stickerTab.setSelected(false);
            stickerTab.setSelectedIcon(R.drawable.ic_sticker_selected);
            stickerTab.setUnselectedIcon(R.drawable.ic_sticker_un_select);

            tabs.add(stickerTab);

            BottomNavigationBar.TabItem backgroundTab = new BottomNavigationBar.TabItem();
            App app7 = App.companion.getApp();
            backgroundTab.setTitle(app7.getString(R.string.background));
            backgroundTab.setSelected(false);
            backgroundTab.setSelectedIcon(R.drawable.ic_bg_selected);
            backgroundTab.setUnselectedIcon(R.drawable.ic_bg_un_select);

            tabs.add(backgroundTab);
            return tabs;
        }
    }

    public final String getArguments() {
        return this.arguments;
    }

    public final BottomNavigationBar.TabItem getSelectedTab() {
        return this.selectedTab;
    }

    public final TemplateInfo getCurrent() {
        return this.current;
    }

    public final ArrayList<String> getEditPhotos() {
        return this.editPhotos;
    }

    public final int getCanvasType() {
        return this.canvasType;
    }

    public final List<BottomNavigationBar.TabItem> getFullTabs() {
        // The cast is unchecked; the Lazy holds the ArrayList that FullTabsSupplier returned, so
        // adding to the result changes the cached list seen by later calls.
        return (List) this.fullTabsLazy.getValue();
    }

    public final int getMaxPhotoCount() {
        return this.maxPhotoCount;
    }

    public final List<BottomNavigationBar.TabItem> getDefaultTabs() {
        // The first call runs DefaultTabsSupplier; later calls return the same list and TabItem
        // objects, so selection flags set on them persist between calls.
        return (List) this.defaultTabsLazy.getValue();
    }

    public final List<BottomNavigationBar.TabItem> getCompactTabs() {
        return (List) this.compactTabsLazy.getValue();
    }

    public final void setArguments(String arguments) {
        // Throws on null, which keeps getArguments from ever returning null through this path.
        Intrinsics.checkNotNullParameter(arguments, "<set-?>");
        this.arguments = arguments;
    }

    public final void setSelectedTab(BottomNavigationBar.TabItem tabItem) {
        // Accepts null to clear the selection; no TabItem flag is changed.
        this.selectedTab = tabItem;
    }

    public final void setCurrent(TemplateInfo template) {
        this.current = template;
    }

    public final void setCanvasType(int canvasType) {
        this.canvasType = canvasType;
    }

    public final void setEditorData(String editorData) {
        // Rejects null like setArguments.
        Intrinsics.checkNotNullParameter(editorData, "<set-?>");
        this.editorData = editorData;
    }

    public final void setMaxPhotoCount(int maxPhotoCount) {
        // No range check: zero or negative values are stored as given.
        this.maxPhotoCount = maxPhotoCount;
    }
}
