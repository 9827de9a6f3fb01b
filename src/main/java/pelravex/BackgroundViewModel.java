package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.v_2;

import c9.a_2;

import d9.l_2;

import d9.m_2;

import item.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

import r8.e_2;

import r8.f_2;

public final class BackgroundViewModel extends ViewModel {
    /**
     * Starts false until setBackgroundVisible is called.
     */
    public boolean backgroundVisible;
    public final List<BackgroundItem> backgroundList;
    public final e_2 backgroundLiveData;

    public BackgroundViewModel() {
        this.backgroundList = new ArrayList<>();
        this.backgroundLiveData = f_2.a(BackgroundLiveDataFactory.instance);
    }

    public final List<BackgroundItem> getBackgroundList() {
        return this.backgroundList;
    }

    public final v_2<List<BackgroundItem>> getBackgroundLiveData() {
        return (v_2) this.backgroundLiveData.getValue();
    }

    public final boolean isBackgroundVisible() {
        return this.backgroundVisible;
    }

    public final void setBackgroundVisible(boolean backgroundVisible) {
        this.backgroundVisible = backgroundVisible;
    }

    /**
     * Refills the held list in place and hands that same instance to j. Passing
     * getBackgroundList() itself empties it, because clear runs before addAll.
     */
    public final void setBackgroundList(List<BackgroundItem> backgroundList) {
        l_2.f(backgroundList, "backgroundList");
        this.backgroundList.clear();
        this.backgroundList.addAll(backgroundList);
        this.getBackgroundLiveData().j(this.backgroundList);
    }

    public static final class BackgroundLiveDataFactory extends m_2<v_2<List<? extends BackgroundItem>>> implements a_2<v_2<List<? extends BackgroundItem>>> {
        public static final BackgroundLiveDataFactory instance = new BackgroundLiveDataFactory();

        @Override
        public final v_2 invoke() {
            return new v_2<>();
        }

        public BackgroundLiveDataFactory() {
            super(0);
        }
    }
}
