/*
 * Backs a layout picker with a fixed set of aspect ratios, an optional picker builder and a layout
 * list published through a MutableLiveData that is created only on first access. setLayoutList
 * refills one long-lived list and posts that same instance, so observers and getLayoutList share
 * one object. The ratio list and builder are plain state that is never published.
 */
package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.canvas.AspectRatio;

import app.layoutpicker.LayoutPickerFragment;

import com.kuxin.puzzle.R;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public final class LayoutViewModel extends ViewModel {
    /**
     * Eight entries, each pairing a label with a selected and an unselected drawable; listOf over
     * an array yields a list that cannot grow or shrink.
     */
    public final List<AspectRatio> ratioList = CollectionsKt.listOf(new AspectRatio[]{new AspectRatio("1:1", R.drawable.ic_1_1_ratio_selected, R.drawable.ic_1_1_ratio_unselected), new AspectRatio("2:3", R.drawable.ic_2_3_ratio_selected, R.drawable.ic_2_3_ratio_unselected), new AspectRatio("3:2", R.drawable.ic_3_2_ratio_selected, R.drawable.ic_3_2_ratio_unselected), new AspectRatio("3:4", R.drawable.ic_3_4_ratio_selected, R.drawable.ic_3_4_ratio_unselected), new AspectRatio("4:3", R.drawable.ic_4_3_ratio_selected, R.drawable.ic_4_3_ratio_unselected), new AspectRatio("9:16", R.drawable.ic_9_16_ratio_selected, R.drawable.ic_9_16_ratio_unselected), new AspectRatio("16:9", R.drawable.ic_16_9_ratio_selected, R.drawable.ic_16_9_ratio_unselected), new AspectRatio("\u58c1\u7eb8", R.drawable.ic_phone_ratio_selected, R.drawable.ic_phone_ratio_unselected)});
    /**
     * Null until setBuilder is called, so getBuilder may return null.
     */
    public LayoutPickerFragment.Builder builder;
    /**
     * Public final fields, so callers may read them directly as well as through the getters; the
     * list object itself is never replaced.
     */
    public final List<LayoutListDto.LayoutInfoDto> layoutList;
    public final Lazy layoutLiveData;

    public LayoutViewModel() {
        this.layoutList = new ArrayList<>();
        // The synchronized Kotlin lazy creates the live data once, on the first getLayoutLiveData
        // call.
        this.layoutLiveData = LazyKt.lazy(LayoutLiveDataFactory.instance);
    }

    public final List<AspectRatio> getRatioList() {
        return this.ratioList;
    }

    public final LayoutPickerFragment.Builder getBuilder() {
        return this.builder;
    }

    public final List<LayoutListDto.LayoutInfoDto> getLayoutList() {
        return this.layoutList;
    }

    public final MutableLiveData<List<LayoutListDto.LayoutInfoDto>> getLayoutLiveData() {
        // Unchecked cast of the raw MutableLiveData that the factory returns.
        return (MutableLiveData) this.layoutLiveData.getValue();
    }

    /**
     * Accepts null, which resets the builder so getBuilder returns null again.
     */
    public final void setBuilder(LayoutPickerFragment.Builder builder) {
        this.builder = builder;
    }

    /**
     * Refills the held list in place and hands that same instance to setValue. Passing getLayoutList()
     * itself leaves it empty, because clear runs before addAll.
     */
    public final void setLayoutList(List<LayoutListDto.LayoutInfoDto> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.layoutList.clear();
        this.layoutList.addAll(list);
        // setValue must run on the main thread; observers receive the same list object on every
        // update.
        this.getLayoutLiveData().setValue(this.layoutList);
    }

    public static final class LayoutLiveDataFactory extends Lambda<MutableLiveData<List<? extends LayoutListDto.LayoutInfoDto>>>
            implements Function0<MutableLiveData<List<? extends LayoutListDto.LayoutInfoDto>>> {
        /**
         * One stateless instance serves all view models, since invoke returns a fresh live data on
         * each call.
         */
        public static final LayoutLiveDataFactory instance = new LayoutLiveDataFactory();

        @Override
        public final MutableLiveData invoke() {
            return new MutableLiveData<>();
        }

        public LayoutLiveDataFactory() {
            // super(0) gives the lambda an arity of zero.
            super(0);
        }
    }
}
