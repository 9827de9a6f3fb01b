/*
 * Holds background entries and publishes them through a MutableLiveData that is created only on
 * first access. setBackgroundList refills one long-lived list and posts that same instance, so
 * observers and getBackgroundList share one object. supportCustom is a separate flag stored
 * alongside the list.
 */
package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;


public final class BackgroundViewModel extends ViewModel {
    /**
     * Whether the list starts with the custom-background entry. Starts false until
     * setSupportCustom is called.
     */
    public boolean supportCustom;
    private final List<BackgroundItem> backgroundList;
    private final Lazy backgroundLiveData;

    public BackgroundViewModel() {
        this.backgroundList = new ArrayList<>();
        // Kotlin's default lazy is synchronized, so the live data is created once, on the first
        // getBackgroundLiveData call, even if threads race.
        this.backgroundLiveData = LazyKt.lazy(BackgroundLiveDataFactory.instance);
    }

    public final List<BackgroundItem> getBackgroundList() {
        return this.backgroundList;
    }

    public final MutableLiveData<List<BackgroundItem>> getBackgroundLiveData() {
        // The cast is unchecked because the factory returns a raw MutableLiveData.
        return (MutableLiveData) this.backgroundLiveData.getValue();
    }

    public final boolean isSupportCustom() {
        return this.supportCustom;
    }

    public final void setSupportCustom(boolean supportCustom) {
        this.supportCustom = supportCustom;
    }

    /**
     * Refills the held list in place and hands that same instance to setValue. Passing
     * getBackgroundList() itself empties it, because clear runs before addAll.
     */
    public final void setBackgroundList(List<BackgroundItem> backgroundList) {
        Intrinsics.checkNotNullParameter(backgroundList, "backgroundList");
        this.backgroundList.clear();
        this.backgroundList.addAll(backgroundList);
        // LiveData.setValue must run on the main thread; calling this method from another thread
        // fails here, after the list was already refilled.
        this.getBackgroundLiveData().setValue(this.backgroundList);
    }

    public static final class BackgroundLiveDataFactory extends Lambda<MutableLiveData<List<? extends BackgroundItem>>> implements Function0<MutableLiveData<List<? extends BackgroundItem>>> {
        /**
         * One stateless instance serves every view model because invoke builds a fresh live data
         * on each call.
         */
        public static final BackgroundLiveDataFactory instance = new BackgroundLiveDataFactory();

        @Override
        public final MutableLiveData invoke() {
            return new MutableLiveData<>();
        }

        public BackgroundLiveDataFactory() {
            // The argument 0 is the lambda's arity: invoke takes no parameters.
            super(0);
        }
    }
}
