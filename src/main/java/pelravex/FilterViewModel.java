/*
 * Keeps two lists for a filter panel, tags and filter entries, each copied into a long-lived list
 * and published through its own lazily created MutableLiveData. A setter clears its list, copies
 * the input in, then posts the held instance, so observers and the getters see the same object.
 * defaultFilterId and showDismissButton are plain settings stored beside the lists and are not
 * published.
 */
package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.TagItem;

import java.util.ArrayList;
import java.util.List;


public final class FilterViewModel extends ViewModel {
    public String defaultFilterId;
    private final List<TagItem> tagList;
    private final Lazy tagLiveData;
    /**
     * Typed as MultiItemEntity so one list can hold entries of different item types side by side.
     */
    private final List<MultiItemEntity> filterList;
    private final Lazy filterLiveData;
    public boolean showDismissButton;

    public FilterViewModel() {
        // The default filter id starts empty rather than null; showDismissButton starts false.
        this.defaultFilterId = "";
        this.tagList = new ArrayList<>();
        // Each live data is built on first access through its getter; the default Kotlin lazy is
        // synchronized, so only one instance is ever created.
        this.tagLiveData = LazyKt.lazy(TagLiveDataFactory.instance);
        this.filterList = new ArrayList<>();
        this.filterLiveData = LazyKt.lazy(FilterLiveDataFactory.instance);
    }

    public final String getDefaultFilterId() {
        return this.defaultFilterId;
    }

    public final List<MultiItemEntity> getFilterList() {
        return this.filterList;
    }

    public final MutableLiveData<List<MultiItemEntity>> getFilterLiveData() {
        // Unchecked cast of the raw MutableLiveData that the factory returns.
        return (MutableLiveData) this.filterLiveData.getValue();
    }

    public final List<TagItem> getTagList() {
        return this.tagList;
    }

    public final MutableLiveData<List<TagItem>> getTagLiveData() {
        return (MutableLiveData) this.tagLiveData.getValue();
    }

    public final boolean isShowDismissButton() {
        return this.showDismissButton;
    }

    public final void setDefaultFilterId(String defaultFilterId) {
        // The "<set-?>" text only labels the failure message; a null id throws rather than
        // replacing the empty default.
        Intrinsics.checkNotNullParameter(defaultFilterId, "<set-?>");
        this.defaultFilterId = defaultFilterId;
    }

    public final void setShowDismissButton(boolean showDismissButton) {
        this.showDismissButton = showDismissButton;
    }

    /**
     * Accepts a list of any MultiItemEntity subtype and copies its contents into the held list, which
     * is then handed to setValue.
     */
    public final void setFilterList(List<? extends MultiItemEntity> photoFilterList) {
        Intrinsics.checkNotNullParameter(photoFilterList, "photoFilterList");
        // Clearing before copying means that passing getFilterList() itself leaves the list empty.
        this.filterList.clear();
        this.filterList.addAll(photoFilterList);
        // setValue must run on the main thread, and it posts the same list instance every time.
        this.getFilterLiveData().setValue(this.filterList);
    }

    /**
     * Follows the same pattern as setFilterList: clear, copy, then post the held instance on the
     * main thread.
     */
    public final void setTagList(List<TagItem> tagList) {
        Intrinsics.checkNotNullParameter(tagList, "tagList");
        this.tagList.clear();
        this.tagList.addAll(tagList);
        this.getTagLiveData().setValue(this.tagList);
    }

    public static final class FilterLiveDataFactory extends Lambda<MutableLiveData<List<? extends MultiItemEntity>>> implements Function0<MutableLiveData<List<? extends MultiItemEntity>>> {
        /**
         * A shared stateless factory; each view model's lazy calls invoke at most once.
         */
        public static final FilterLiveDataFactory instance = new FilterLiveDataFactory();

        @Override
        public final MutableLiveData invoke() {
            return new MutableLiveData<>();
        }

        public FilterLiveDataFactory() {
            // super(0) declares an arity of zero for invoke.
            super(0);
        }
    }

    public static final class TagLiveDataFactory extends Lambda<MutableLiveData<List<? extends TagItem>>> implements Function0<MutableLiveData<List<? extends TagItem>>> {
        public static final TagLiveDataFactory instance = new TagLiveDataFactory();

        @Override
        public final MutableLiveData invoke() {
            return new MutableLiveData<>();
        }

        public TagLiveDataFactory() {
            super(0);
        }
    }
}
