package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.v_2;

import c9.a_2;

import d9.l_2;

import d9.m_2;

import item.TagItem;

import java.util.ArrayList;
import java.util.List;

import r8.e_2;

import r8.f_2;

import filter.FilterItem;

public final class FilterViewModel extends ViewModel {
    public String title;
    public final List<TagItem> tagList;
    public final e_2 tagLiveData;
    public final List<FilterItem> filterList;
    public final e_2 filterLiveData;
    public boolean enabled;

    public FilterViewModel() {
        // The title starts empty rather than null; enabled starts false.
        this.title = "";
        this.tagList = new ArrayList<>();
        this.tagLiveData = f_2.a(TagLiveDataFactory.instance);
        this.filterList = new ArrayList<>();
        this.filterLiveData = f_2.a(FilterLiveDataFactory.instance);
    }

    public final String getTitle() {
        return this.title;
    }

    public final List<FilterItem> getFilterList() {
        return this.filterList;
    }

    public final v_2<List<FilterItem>> getFilterLiveData() {
        return (v_2) this.filterLiveData.getValue();
    }

    public final List<TagItem> getTagList() {
        return this.tagList;
    }

    public final v_2<List<TagItem>> getTagLiveData() {
        return (v_2) this.tagLiveData.getValue();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setTitle(String title) {
        l_2.f(title, "<set-?>");
        this.title = title;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Accepts a list of any FilterItem subtype and copies its contents into the held list, which
     * is then handed to j.
     */
    public final void setFilterList(List<? extends FilterItem> photoFilterList) {
        l_2.f(photoFilterList, "photoFilterList");
        // Because clear runs first, passing getFilterList() itself leaves the list empty.
        this.filterList.clear();
        this.filterList.addAll(photoFilterList);
        this.getFilterLiveData().j(this.filterList);
    }

    /**
     * Uses the same in-place refill as setFilterList; the tag and filter lists are published
     * separately, so setting one does not republish the other.
     */
    public final void setTagList(List<TagItem> tagList) {
        l_2.f(tagList, "tagList");
        this.tagList.clear();
        this.tagList.addAll(tagList);
        this.getTagLiveData().j(this.tagList);
    }

    public static final class FilterLiveDataFactory extends m_2<v_2<List<? extends FilterItem>>> implements a_2<v_2<List<? extends FilterItem>>> {
        public static final FilterLiveDataFactory instance = new FilterLiveDataFactory();

        @Override
        public final v_2 invoke() {
            return new v_2<>();
        }

        public FilterLiveDataFactory() {
            super(0);
        }
    }

    public static final class TagLiveDataFactory extends m_2<v_2<List<? extends TagItem>>> implements a_2<v_2<List<? extends TagItem>>> {
        public static final TagLiveDataFactory instance = new TagLiveDataFactory();

        @Override
        public final v_2 invoke() {
            return new v_2<>();
        }

        public TagLiveDataFactory() {
            super(0);
        }
    }
}
