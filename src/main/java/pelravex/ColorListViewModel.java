package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.ColorItem;

import java.util.ArrayList;
import java.util.List;


/**
 * Holds the color list and publishes it through live data.
 */
public final class ColorListViewModel extends ViewModel {
    public List<ColorItem> colorList = new ArrayList<>();
    private final Lazy colorLiveData = LazyKt.lazy(ColorListViewModel.ColorLiveDataFactory.instance);

    public final List<ColorItem> getColorList() {
        return colorList;
    }

    public final MutableLiveData<List<ColorItem>> getColorLiveData() {
        return (MutableLiveData) colorLiveData.getValue();
    }

    /**
     * Refills the held list in place, so getColorList and the value handed to setValue are the same
     * instance. Passing getColorList() itself empties it, because clear runs before addAll.
     */
    public final void setColorList(List<ColorItem> colorList) {
        Intrinsics.checkNotNullParameter(colorList, "colorList");
        this.colorList.clear();
        this.colorList.addAll(colorList);
        getColorLiveData().setValue(this.colorList);
    }

    public static final class ColorLiveDataFactory extends Lambda<MutableLiveData<List<? extends ColorItem>>> implements Function0<MutableLiveData<List<? extends ColorItem>>> {
        public static final ColorLiveDataFactory instance = new ColorLiveDataFactory();

        @Override
        public final MutableLiveData invoke() {
            return new MutableLiveData<>();
        }

        public ColorLiveDataFactory() {
            super(0);
        }
    }
}
