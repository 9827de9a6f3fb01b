package com.evrovex.puzzle.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The editor's bottom row of tabs.
 */
public final class BottomNavigationBar extends LinearLayout {

    public BottomNavigationBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * One tab: its title and the icons it shows when selected and when not.
     */
    public static final class TabItem {
        public String title = "";
        public boolean selected;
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
