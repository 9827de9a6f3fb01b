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
 * Holds navigation state for the editor: page, selected tab, titles, counters, canvas type,
 * history and three tab lists. Every field is public, so writes can bypass the setters.
 */
public final class NavigationViewModel extends ViewModel {

    /**
     * This stays null until setCurrent is called, so readers must allow for null.
     */
    public TemplateInfo current;

    /**
     * This starts null, and setSelectedTab accepts null. No tab built below is ever marked
     * selected.
     */
    public BottomNavigationBar.TabItem selectedTab;

    /**
     * This has no getter in this class.
     */
    public String title = "";

    public String subtitle = "";
    public int step = 1;
    /**
     * Starts at 1, and setTabIndex takes any int without checking it against a list size. Valid
     * positions are 0 to 4 for the five-tab lists and 0 to 6 for the full list.
     */
    public int tabIndex = 1;
    /**
     * setCanvasType stores any int, not only values of Constants.CanvasType.
     */
    public int canvasType = Constants.CanvasType.Companion.getDefaultMode();

    /**
     * getHistory returns this same list, so callers that change it change this state.
     */
    public ArrayList<String> history = new ArrayList<>();

    /**
     * Each tab list comes from its supplier's invoke() and is read through the matching getter.
     */
    public final Lazy defaultTabs$delegate = LazyKt.lazy(DefaultTabsSupplier.INSTANCE);

    public final Lazy compactTabs$delegate = LazyKt.lazy(CompactTabsSupplier.INSTANCE);

    public final Lazy fullTabs$delegate = LazyKt.lazy(FullTabsSupplier.INSTANCE);

    /**
     * The default and compact suppliers build the same five tabs in the same order: template,
     * photo filter, text, sticker, background.
     */
    public static final class DefaultTabsSupplier extends Lambda<List<BottomNavigationBar.TabItem>> implements kotlin.jvm.functions.Function0<List<BottomNavigationBar.TabItem>> {

        public static final DefaultTabsSupplier INSTANCE = new DefaultTabsSupplier();

        public DefaultTabsSupplier() {
            super(0);
        }

        @Override
        public final List<BottomNavigationBar.TabItem> invoke() {
            BottomNavigationBar.TabItem tab1 = new BottomNavigationBar.TabItem();

            // Titles are resolved from string resources when invoke() runs and stored as plain
            // strings. They keep the language that was active at that moment.
            App app = App.companion.getApp();
            tab1.setTitle(app.getString(R.string.template));
            tab1.setSelected(false);
            tab1.setSelectedIcon(R.drawable.ic_template_selected);
            tab1.setUnselectedIcon(R.drawable.ic_template_un_select);

            BottomNavigationBar.TabItem tab3 = new BottomNavigationBar.TabItem();
            App app2 = App.companion.getApp();
            tab3.setTitle(app2.getString(R.string.photo_filter));
            tab3.setSelected(false);
            tab3.setSelectedIcon(R.drawable.ic_photo_filter_selected);
            tab3.setUnselectedIcon(R.drawable.ic_photo_filter_un_select);

            BottomNavigationBar.TabItem tab6 = new BottomNavigationBar.TabItem();
            App app3 = App.companion.getApp();
            tab6.setTitle(app3.getString(R.string.text));
            tab6.setSelected(false);
            tab6.setSelectedIcon(R.drawable.ic_font_selected);
            tab6.setUnselectedIcon(R.drawable.ic_font_un_select);

            BottomNavigationBar.TabItem tab5 = new BottomNavigationBar.TabItem();
            App app4 = App.companion.getApp();
            tab5.setTitle(app4.getString(R.string.sticker));
            tab5.setSelected(false);
            tab5.setSelectedIcon(R.drawable.ic_sticker_selected);
            tab5.setUnselectedIcon(R.drawable.ic_sticker_un_select);

            BottomNavigationBar.TabItem tab4 = new BottomNavigationBar.TabItem();
            App app5 = App.companion.getApp();
            tab4.setTitle(app5.getString(R.string.background));
            tab4.setSelected(false);
            tab4.setSelectedIcon(R.drawable.ic_bg_selected);
            tab4.setUnselectedIcon(R.drawable.ic_bg_un_select);
            // List order follows this array, not the variable numbers. For example, tab3 sits at
            // index 1 and tab4 comes last.
            return CollectionsKt.listOf(new BottomNavigationBar.TabItem[]{tab1, tab3, tab6, tab5, tab4});
        }
    }

    public static final class CompactTabsSupplier extends Lambda<List<BottomNavigationBar.TabItem>> implements kotlin.jvm.functions.Function0<List<BottomNavigationBar.TabItem>> {

        public static final CompactTabsSupplier INSTANCE = new CompactTabsSupplier();

        public CompactTabsSupplier() {
            super(0);
        }

        @Override
        public final List<BottomNavigationBar.TabItem> invoke() {
            BottomNavigationBar.TabItem tab1 = new BottomNavigationBar.TabItem();

            App app = App.companion.getApp();
            tab1.setTitle(app.getString(R.string.template));
            tab1.setSelected(false);
            tab1.setSelectedIcon(R.drawable.ic_template_selected);
            tab1.setUnselectedIcon(R.drawable.ic_template_un_select);

            BottomNavigationBar.TabItem tab3 = new BottomNavigationBar.TabItem();
            App app2 = App.companion.getApp();
            tab3.setTitle(app2.getString(R.string.photo_filter));
            tab3.setSelected(false);
            tab3.setSelectedIcon(R.drawable.ic_photo_filter_selected);
            tab3.setUnselectedIcon(R.drawable.ic_photo_filter_un_select);

            BottomNavigationBar.TabItem tab6 = new BottomNavigationBar.TabItem();
            App app3 = App.companion.getApp();
            tab6.setTitle(app3.getString(R.string.text));
            tab6.setSelected(false);
            tab6.setSelectedIcon(R.drawable.ic_font_selected);
            tab6.setUnselectedIcon(R.drawable.ic_font_un_select);

            BottomNavigationBar.TabItem tab5 = new BottomNavigationBar.TabItem();
            App app4 = App.companion.getApp();
            tab5.setTitle(app4.getString(R.string.sticker));
            tab5.setSelected(false);
            tab5.setSelectedIcon(R.drawable.ic_sticker_selected);
            tab5.setUnselectedIcon(R.drawable.ic_sticker_un_select);

            BottomNavigationBar.TabItem tab4 = new BottomNavigationBar.TabItem();
            App app5 = App.companion.getApp();
            tab4.setTitle(app5.getString(R.string.background));
            tab4.setSelected(false);
            tab4.setSelectedIcon(R.drawable.ic_bg_selected);
            tab4.setUnselectedIcon(R.drawable.ic_bg_un_select);
            return CollectionsKt.listOf(new BottomNavigationBar.TabItem[]{tab1, tab3, tab6, tab5, tab4});
        }
    }

    /**
     * The full list inserts layout and border after template, giving seven tabs. Index 1 is layout
     * here but photo filter in the other two lists, and background moves from index 4 to 6.
     */
    public static final class FullTabsSupplier extends Lambda<List<BottomNavigationBar.TabItem>> implements kotlin.jvm.functions.Function0<List<BottomNavigationBar.TabItem>> {

        public static final FullTabsSupplier INSTANCE = new FullTabsSupplier();

        public FullTabsSupplier() {
            super(0);
        }

        @Override
        public final List<BottomNavigationBar.TabItem> invoke() {
            // Tabs are appended one by one, so the add() order is the displayed order.
            List<BottomNavigationBar.TabItem> tabs = new ArrayList<>();
            BottomNavigationBar.TabItem tab1 = new BottomNavigationBar.TabItem();
            App app = App.companion.getApp();
            tab1.setTitle(app.getString(R.string.template));
            tab1.setSelected(false);
            tab1.setSelectedIcon(R.drawable.ic_template_selected);
            tab1.setUnselectedIcon(R.drawable.ic_template_un_select);

            tabs.add(tab1);

            BottomNavigationBar.TabItem tab2 = new BottomNavigationBar.TabItem();
            App app2 = App.companion.getApp();
            tab2.setTitle(app2.getString(R.string.layout));
            tab2.setSelected(false);
            tab2.setSelectedIcon(R.drawable.ic_layout_selected);
            tab2.setUnselectedIcon(R.drawable.ic_layout_un_select);

            tabs.add(tab2);

            BottomNavigationBar.TabItem tab3 = new BottomNavigationBar.TabItem();
            App app3 = App.companion.getApp();
            tab3.setTitle(app3.getString(R.string.border));
            tab3.setSelected(false);
            tab3.setSelectedIcon(R.drawable.ic_border_selected);
            tab3.setUnselectedIcon(R.drawable.ic_border_un_select);

            tabs.add(tab3);

            BottomNavigationBar.TabItem tab4 = new BottomNavigationBar.TabItem();
            App app4 = App.companion.getApp();
            tab4.setTitle(app4.getString(R.string.photo_filter));
            tab4.setSelected(false);
            tab4.setSelectedIcon(R.drawable.ic_photo_filter_selected);
            tab4.setUnselectedIcon(R.drawable.ic_photo_filter_un_select);

            tabs.add(tab4);

            BottomNavigationBar.TabItem tab5 = new BottomNavigationBar.TabItem();
            App app5 = App.companion.getApp();
            tab5.setTitle(app5.getString(R.string.text));
            tab5.setSelected(false);
            tab5.setSelectedIcon(R.drawable.ic_font_selected);
            tab5.setUnselectedIcon(R.drawable.ic_font_un_select);

            tabs.add(tab5);

            BottomNavigationBar.TabItem tab6 = new BottomNavigationBar.TabItem();
            App app6 = App.companion.getApp();
            tab6.setTitle(app6.getString(R.string.sticker));
            tab6.setSelected(false);
            tab6.setSelectedIcon(R.drawable.ic_sticker_selected);
            tab6.setUnselectedIcon(R.drawable.ic_sticker_un_select);

            tabs.add(tab6);

            BottomNavigationBar.TabItem tab7 = new BottomNavigationBar.TabItem();
            App app7 = App.companion.getApp();
            tab7.setTitle(app7.getString(R.string.background));
            tab7.setSelected(false);
            tab7.setSelectedIcon(R.drawable.ic_bg_selected);
            tab7.setUnselectedIcon(R.drawable.ic_bg_un_select);

            tabs.add(tab7);
            return tabs;
        }
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final BottomNavigationBar.TabItem getSelectedTab() {
        return this.selectedTab;
    }

    public final TemplateInfo getCurrent() {
        return this.current;
    }

    public final ArrayList<String> getEditPhotos() {
        return this.history;
    }

    public final int getCanvasType() {
        return this.canvasType;
    }

    /**
     * This cast relies on FullTabsSupplier returning a List.
     */
    public final List<BottomNavigationBar.TabItem> getFullTabs() {
        return (List) this.fullTabs$delegate.getValue();
    }

    public final int getTabIndex() {
        return this.tabIndex;
    }

    public final List<BottomNavigationBar.TabItem> getDefaultTabs() {
        return (List) this.defaultTabs$delegate.getValue();
    }

    public final List<BottomNavigationBar.TabItem> getCompactTabs() {
        return (List) this.compactTabs$delegate.getValue();
    }

    public final void setSubtitle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.subtitle = str;
    }

    public final void setSelectedTab(BottomNavigationBar.TabItem tabItem) {
        this.selectedTab = tabItem;
    }

    public final void setCurrent(TemplateInfo pageData) {
        this.current = pageData;
    }

    public final void setCanvasType(int i) {
        this.canvasType = i;
    }

    public final void setTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.title = str;
    }

    public final void setTabIndex(int i) {
        this.tabIndex = i;
    }
}
