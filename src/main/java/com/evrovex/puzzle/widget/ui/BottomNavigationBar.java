/*
 * Builds a horizontal row of equally wide tabs from TabItem objects and keeps each tab's icon and
 * title in step with the item's selected flag. The tabs list and the child views match by index:
 * setTabs inflates one child per item in order, and refreshTabs paints child i from tab i. select
 * is the single path for taps and for calls from code; it rewrites every flag, repaints, and then
 * calls onTabSelected.
 */
package com.evrovex.puzzle.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kuxin.puzzle.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The editor's bottom row of tabs.
 */
public final class BottomNavigationBar extends LinearLayout {

    /**
     * Kept in step with the child views by index, so an entry added outside setTabs has no child
     * for refreshTabs to paint.
     */
    public final List<TabItem> tabs = new ArrayList<>();
    /**
     * Called after every selection, including one where the tab ends up unselected because it is
     * not checkable.
     */
    public Function2<TabItem, Integer, Unit> onTabSelected;

    public BottomNavigationBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * One view per tab, in list order; a tap selects the tab and tells the listener with its index.
     * No tab is selected until a tap or selectTab.
     */
    public final void setTabs(List<TabItem> items, Function2<TabItem, Integer, Unit> listener) {
        this.onTabSelected = listener;
        tabs.clear();
        tabs.addAll(items);
        // Removing the old views restarts the child indexes at 0, so they line up with the new
        // tabs list.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied to a final local so that each click lambda captures its own index.
            final int index = i;
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_tab, this, false);
            // A width of 0 with weight 1 splits the row evenly: with four tabs, each gets a
            // quarter.
            addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabView.setOnClickListener(v -> select(index));
        }
        // Paints from the items' current flags, so an item passed in already selected shows as
        // selected, yet no listener is called.
        refreshTabs();
    }

    /** Selects the tab with this title, as a tap on it would; an unknown title changes nothing. */
    public final void selectTab(String title) {
        for (int i = 0; i < tabs.size(); i++) {
            // The first tab whose title is exactly equal wins; a null argument matches nothing.
            if (tabs.get(i).getTitle().equals(title)) {
                select(i);
                return;
            }
        }
    }

    /** The selected tab, or null while none is. */
    public final TabItem getSelectedTab() {
        for (TabItem tab : tabs) {
            if (tab.isSelected()) {
                return tab;
            }
        }
        return null;
    }

    /** Selects the tab at this index, as a tap on it would; a tab that is not checkable stays unselected. */
    public final void select(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            // One pass clears every other tab and sets the chosen one, so at most one tab is
            // selected afterwards. Example: tapping index 2 when that tab is not checkable leaves
            // every flag false.
            tabs.get(i).setSelected(i == index && tabs.get(i).isCheckable());
        }
        refreshTabs();
        // index must lie within tabs, because tabs.get throws otherwise. The listener runs even
        // when the chosen tab did not become selected.
        if (onTabSelected != null) {
            onTabSelected.invoke(tabs.get(index), index);
        }
    }

    private void refreshTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            View tabView = getChildAt(i);
            ((ImageView) tabView.findViewById(R.id.ivTabIcon)).setImageResource(tab.isSelected() ? tab.getSelectedIcon() : tab.getUnselectedIcon());
            TextView title = tabView.findViewById(R.id.tvTabTitle);
            title.setText(tab.getTitle());
            // Setting the view's selected state lets any state-based colour or drawable on the
            // title follow the tab.
            title.setSelected(tab.isSelected());
        }
    }

    /**
     * One tab: its title and the icons it shows when selected and when not.
     */
    public static final class TabItem {
        public String title = "";
        public boolean selected;
        /**
         * A tab set to false can still be tapped and reported, but it never stays selected.
         */
        public boolean checkable = true;
        /**
         * Resource ids handed to setImageResource; both are 0 until set.
         */
        public int selectedIcon;
        public int unselectedIcon;

        public final String getTitle() {
            return this.title;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final boolean isSelected() {
            return this.selected;
        }

        public final void setSelected(boolean selected) {
            this.selected = selected;
        }

        public final boolean isCheckable() {
            return this.checkable;
        }

        public final void setCheckable(boolean checkable) {
            this.checkable = checkable;
        }

        public final int getSelectedIcon() {
            return this.selectedIcon;
        }

        public final void setSelectedIcon(int selectedIcon) {
            this.selectedIcon = selectedIcon;
        }

        public final int getUnselectedIcon() {
            return this.unselectedIcon;
        }

        public final void setUnselectedIcon(int unselectedIcon) {
            this.unselectedIcon = unselectedIcon;
        }
    }
}
