package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.v_2;

import c9.a_2;

import d9.l_2;

import d9.m_2;

import item.ColorItem;

import java.util.ArrayList;
import java.util.List;

import r8.e_2;

import r8.f_2;

/**
 * Holds the color list and publishes it through live data.
 */
public final class ColorListViewModel extends ViewModel {
    public List<ColorItem> colorList = new ArrayList<>();
    public final e_2 colorLiveData = f_2.a(ColorListViewModel.ColorLiveDataFactory.instance);

    public final List<ColorItem> getColorList() {
        return colorList;
    }

    public final v_2<List<ColorItem>> getColorLiveData() {
        return (v_2) colorLiveData.getValue();
    }

    /**
     * Refills the held list in place, so getColorList and the value handed to j are the same
     * instance. Passing getColorList() itself empties it, because clear runs before addAll.
     */
    public final void setColorList(List<ColorItem> colorList) {
        l_2.f(colorList, "colorList");
        this.colorList.clear();
        this.colorList.addAll(colorList);
        getColorLiveData().j(this.colorList);
    }

    public static final class ColorLiveDataFactory extends m_2<v_2<List<? extends ColorItem>>> implements a_2<v_2<List<? extends ColorItem>>> {
        public static final ColorLiveDataFactory instance = new ColorLiveDataFactory();

        @Override
        public final v_2 invoke() {
            return new v_2<>();
        }

        public ColorLiveDataFactory() {
            super(0);
        }
    }
}
