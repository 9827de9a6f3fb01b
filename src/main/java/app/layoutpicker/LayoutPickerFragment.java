/*
 * Shows a picker with two horizontal lists, aspect ratios and layout templates, and reports the
 * user's choices through callbacks held by Builder. initParams attaches the presenter and takes
 * its LayoutViewModel. This must happen before either adapter is first read, because both lazily
 * read viewModel and throw while it is unset. initListeners binds the adapters to their
 * RecyclerViews. initData observes the layout list, installs the click handlers and asks the
 * presenter to load layouts.
 */
package app.layoutpicker;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.adapter.LayoutAdapter;
import app.adapter.RatioAdapter;
import app.attrs.ViewIds;
import app.canvas.AspectRatio;
import app.canvas.Widget;
import app.fragment.viewmodel.LayoutPresenter;
import pelravex.LayoutViewModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseFragment;

import app.util.DensityUtil;
import app.util.ErrorLogger;

import ui.LayoutView;

public final class LayoutPickerFragment extends BaseFragment implements LayoutView {

    /**
     * Set in initParams from the presenter; each read below throws an uninitialized-property
     * exception while it is still null.
     */
    public LayoutViewModel viewModel;
    /**
     * Maps ids to views under the current root view; it is cleared in onDestroyView, so views from
     * a destroyed hierarchy are not returned.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final Builder builder;

    /**
     * Built on first use from the view model's ratio list, so ratio positions in the adapter match
     * that list; first use before initParams throws.
     */
    public final Lazy ratioAdapter = LazyKt.lazy(new Function0<RatioAdapter>() {
        @Override
        public RatioAdapter invoke() {
            LayoutViewModel viewModel = LayoutPickerFragment.this.viewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                viewModel = null;
            }
            List<AspectRatio> ratios = viewModel.getRatioList();
            return new RatioAdapter(com.kuxin.puzzle.R.layout.rv_item_wh_ratio, ratios);
        }
    });

    /**
     * Built once in the same way from the view model's layout list, and redrawn by
     * onLayoutListChanged.
     */
    public final Lazy templateAdapter = LazyKt.lazy(new Function0<LayoutAdapter>() {
        @Override
        public LayoutAdapter invoke() {
            LayoutViewModel viewModel = LayoutPickerFragment.this.viewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                viewModel = null;
            }
            List<LayoutListDto.LayoutInfoDto> layouts = viewModel.getLayoutList();
            return new LayoutAdapter(com.kuxin.puzzle.R.layout.rv_item_layout_template, layouts);
        }
    });

    /**
     * Created lazily with this fragment; initParams also attaches the fragment to it.
     */
    public final Lazy presenter = LazyKt.lazy(new Function0<LayoutPresenter>() {
        @Override
        public LayoutPresenter invoke() {
            return new LayoutPresenter(LayoutPickerFragment.this);
        }
    });

    /**
     * Runs for each layout list emission. The whole new list goes to the builder's list callback,
     * if one is set, and then the template adapter redraws. The adapter keeps the list it was
     * built with and is not handed the emitted list here.
     */
    public static final void onLayoutListChanged(LayoutPickerFragment fragment, List it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Function1<List<LayoutListDto.LayoutInfoDto>, Unit> listCallback = fragment.builder.getListCallback();
        if (listCallback != null) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            listCallback.invoke(it);
        }
        fragment.getTemplateAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAttach() {
        LayoutView.super.onAttach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After clearing, findCachedView searches the next root view afresh.
        clearCache();
    }

    @Override
    public void clearCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return com.kuxin.puzzle.R.layout.fragment_layout;
    }

    @Override
    public void showMessage(String msg) {
        LayoutView.super.showMessage(msg);
    }

    /**
     * Marks the tapped ratio as selected, then passes the ratio at the same position to the ratio
     * callback. For example, tapping the third item gives position 2 and sends
     * getRatioList().get(2). Nothing is reported when the view model has no builder or no ratio
     * callback.
     */
    public static final void onRatioItemClick(LayoutPickerFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
        fragment.getRatioAdapter().setSelectedPosition(position);
        LayoutViewModel viewModel = fragment.viewModel;
        LayoutViewModel checkedViewModel = null;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            viewModel = null;
        }
        // The builder is read from the view model, which initParams set to this fragment's
        // builder.
        Builder builder = viewModel.getBuilder();
        if (builder != null) {
            Function1 ratioCallback = builder.getRatioCallback();
            if (ratioCallback != null) {
                LayoutViewModel currentViewModel = fragment.viewModel;
                if (currentViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                } else {
                    checkedViewModel = currentViewModel;
                }
                ratioCallback.invoke(checkedViewModel.getRatioList().get(position));
            }
        }
    }

    /**
     * Layout items carry a selected flag on each widget, so every flag in every layout is cleared
     * before the new position is selected. The layout at that position then goes to the layout
     * callback, if one is set.
     */
    public static final void onTemplateItemClick(LayoutPickerFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 1>");
        LayoutViewModel viewModel = fragment.viewModel;
        LayoutViewModel checkedViewModel = null;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            viewModel = null;
        }
        fragment.clearSelections(viewModel.getLayoutList());
        fragment.getTemplateAdapter().setSelectedPosition(position);
        LayoutViewModel selectionViewModel = fragment.viewModel;
        if (selectionViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            selectionViewModel = null;
        }
        Builder builder = selectionViewModel.getBuilder();
        if (builder != null) {
            Function1 layoutCallback = builder.getLayoutCallback();
            if (layoutCallback != null) {
                LayoutViewModel currentViewModel = fragment.viewModel;
                if (currentViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                } else {
                    checkedViewModel = currentViewModel;
                }
                layoutCallback.invoke(checkedViewModel.getLayoutList().get(position));
            }
        }
    }

    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public void initData() {
        super.initData();
        LayoutViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            viewModel = null;
        }
        // The observer is bound to this fragment's lifecycle and registered, together with both
        // click listeners, before the list is requested for the builder's photo count.
        viewModel.getLayoutLiveData().observe(this, list -> LayoutPickerFragment.onLayoutListChanged(this, list));
        getRatioAdapter().setOnItemClickListener((adapter, view, position) -> LayoutPickerFragment.onRatioItemClick(this, adapter, view, position));
        getTemplateAdapter().setOnItemClickListener((adapter, view, position) -> LayoutPickerFragment.onTemplateItemClick(this, adapter, view, position));
        // The presenter gets the builder's photo count, which stays 1 unless setPhotoCount changed
        // it before this call.
        getPresenter().loadLayoutList(this.builder.getPhotoCount());
    }

    @Override
    public void initParams() {
        // Attaching first lets the presenter supply its view model; the builder is then set on it
        // so the click handlers can read the callbacks from there.
        getPresenter().attach(this);
        LayoutViewModel layoutViewModel = getPresenter().getViewModel();
        layoutViewModel.setBuilder(this.builder);
        // Assigned before super.initParams runs, so viewModel is already set when the base class
        // continues.
        this.viewModel = layoutViewModel;
        super.initParams();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Each setup reads its lazy adapter, which creates it from the view model, so viewModel
        // must already be set; the views are found through findCachedView, so the root view must
        // exist.
        setupRatioRecycler();
        setupTemplateRecycler();
    }

    // Looks up a view of the fragment's root by id and caches every hit.
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // A miss is not cached: with no root view yet, or no view with that id, null is returned
        // and the next call searches again.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
        }
        return view;
    }

    /**
     * Sets the selected flag to false on every widget of every layout; an empty list does nothing.
     */
    public final void clearSelections(List<LayoutListDto.LayoutInfoDto> layouts) {
        for (LayoutListDto.LayoutInfoDto next : layouts) {
            for (Widget layout : next.getLayoutList()) {
                layout.setSelected(false);
            }
        }
    }

    @Override
    public void logError(String msg) {
        // msg must not be null, and it is passed unchanged to ErrorLogger.
        Intrinsics.checkNotNullParameter(msg, "message");
        ErrorLogger.INSTANCE.log(msg);
    }

    public final LayoutAdapter getTemplateAdapter() {
        return (LayoutAdapter) this.templateAdapter.getValue();
    }

    public final LayoutPresenter getPresenter() {
        return (LayoutPresenter) this.presenter.getValue();
    }

    public final RatioAdapter getRatioAdapter() {
        return (RatioAdapter) this.ratioAdapter.getValue();
    }

    public final void attachFragment() {
        // getFragmentManager throws if no manager was set, which is why the constructor calls this
        // only when one is present. commit schedules the add rather than running it at once.
        FragmentTransaction tr = this.builder.getFragmentManager().beginTransaction();
        tr.add(this.builder.getContainerId(), this);
        tr.commit();
    }

    public final void setupTemplateRecycler() {
        // The template list scrolls horizontally, with 12 dp passed to Spacing and a Rect of 10 dp
        // on the left and right; the found view must be a RecyclerView, and the first template
        // starts selected.
        int listId = ViewIds.rvLayoutTemplate;
        ((RecyclerView) findCachedView(listId)).setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        ((RecyclerView) findCachedView(listId)).addItemDecoration(new SpacingItemDecoration(new Spacing(DensityUtil.INSTANCE.dp(12), 0, new Rect(DensityUtil.INSTANCE.dp(10), 0, DensityUtil.INSTANCE.dp(10), 0))));
        ((RecyclerView) findCachedView(listId)).setAdapter(getTemplateAdapter());
        getTemplateAdapter().setSelectedPosition(0);
    }

    public final void setupRatioRecycler() {
        // The ratio list is set up the same way, with 17 dp for the spacing and both edges, and
        // ratio 0 starts selected.
        int listId = ViewIds.rvWhRatio;
        ((RecyclerView) findCachedView(listId)).setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        ((RecyclerView) findCachedView(listId)).addItemDecoration(new SpacingItemDecoration(new Spacing(DensityUtil.INSTANCE.dp(17), 0, new Rect(DensityUtil.INSTANCE.dp(17), 0, DensityUtil.INSTANCE.dp(17), 0))));
        ((RecyclerView) findCachedView(listId)).setAdapter(getRatioAdapter());
        getRatioAdapter().setSelectedPosition(0);
    }

    public LayoutPickerFragment() {
        // A fresh Builder has a null manager, so this constructor never attaches; every callback
        // is null and the count is 1.
        this(new Builder());
    }

    /**
     * The builder is stored before attaching, because attaching reads its manager and container.
     * One the system restores through the no-argument constructor has no manager: its own manager
     * adds it again.
     */
    public LayoutPickerFragment(Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        this.builder = builder;
        if (builder.fragmentManager != null) attachFragment();
    }

    /**
     * Collects the callbacks, the photo count and where to place the picker; show() fills in the
     * manager and container, then builds the fragment, which attaches itself. The count defaults
     * to 1 and is passed to loadLayoutList.
     */
    public static final class Builder {
        /**
         * Optional; it receives each emitted layout list in full.
         */
        public Function1<? super List<LayoutListDto.LayoutInfoDto>, Unit> listCallback;
        public Function1<? super LayoutListDto.LayoutInfoDto, Unit> layoutCallback;
        public int photoCount = 1;
        public Function1<? super AspectRatio, Unit> ratioCallback;
        /**
         * Stays 0 until show sets it.
         */
        public int containerId;
        /**
         * Null until show or setFragmentManager runs; the fragment constructor checks it to decide
         * whether to attach.
         */
        public FragmentManager fragmentManager;

        public final Builder setListCallback(Function1<? super List<LayoutListDto.LayoutInfoDto>, Unit> callback) {
            this.listCallback = callback;
            return this;
        }

        public final Builder setLayoutCallback(Function1<? super LayoutListDto.LayoutInfoDto, Unit> callback) {
            this.layoutCallback = callback;
            return this;
        }

        /**
         * Unlike the other callback setters, this one rejects null.
         */
        public final Builder setRatioCallback(Function1<? super AspectRatio, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.ratioCallback = callback;
            return this;
        }

        public final void setFragmentManager(FragmentManager fragmentManager) {
            Intrinsics.checkNotNullParameter(fragmentManager, "<set-?>");
            this.fragmentManager = fragmentManager;
        }

        /**
         * Each call creates and adds a new fragment that shares this same builder.
         */
        public final LayoutPickerFragment show(FragmentManager fragmentManager, int containerId) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
            setFragmentManager(fragmentManager);
            this.containerId = containerId;
            return new LayoutPickerFragment(this);
        }

        public final int getContainerId() {
            return this.containerId;
        }

        public final FragmentManager getFragmentManager() {
            FragmentManager manager = this.fragmentManager;
            if (manager != null) {
                return manager;
            }
            // Reached only when no manager was set; the call throws, so null is never actually
            // returned.
            Intrinsics.throwUninitializedPropertyAccessException("_fragmentManager");
            return null;
        }

        public final Function1<List<LayoutListDto.LayoutInfoDto>, Unit> getListCallback() {
            return (Function1<List<LayoutListDto.LayoutInfoDto>, Unit>) this.listCallback;
        }

        public final Function1<LayoutListDto.LayoutInfoDto, Unit> getLayoutCallback() {
            return (Function1<LayoutListDto.LayoutInfoDto, Unit>) this.layoutCallback;
        }

        public final Function1<AspectRatio, Unit> getRatioCallback() {
            return (Function1<AspectRatio, Unit>) this.ratioCallback;
        }

        public final int getPhotoCount() {
            return this.photoCount;
        }

        /**
         * It only takes effect if set before the fragment's initData, where the count is read for
         * loading.
         */
        public final Builder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }
    }
}
