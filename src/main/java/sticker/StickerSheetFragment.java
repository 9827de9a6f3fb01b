/*
 * Runs a sticker-picker bottom sheet. A Builder collects the host's callbacks plus the fragment
 * manager, container id and sheet layout; building the fragment with it adds the fragment to that
 * container and puts the sheet's BottomSheetBehavior in the hidden state. initParams binds the
 * presenter and view model, initListeners builds the status view, top bar, tab strip and pager,
 * and initData wires the click, page and seek listeners and asks the presenter for brands. Brands
 * come back through the view model's LiveData, and onBrandsLoaded refreshes both adapters and
 * pages to the default brand. showSheet and dismissSheet move the sheet between expanded and
 * hidden and show or hide the fragment; seek values are divided by 100 on the way out and
 * multiplied by 100 on the way in.
 */
package sticker;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix;
import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.kuxin.puzzle.R;
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import model.StickerItem;

import app.font.viewmodel.StickerViewModel;

import app.widget.StatusView;

import app.attrs.ViewIds;
import app.adapter.BrandPagerAdapter;
import app.adapter.BrandTabAdapter;
import app.base.BaseFragment;
import app.font.presenter.StickerPresenter;
import app.helper.GradientUtils;

import app.font.view.StickerView;

import app.util.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;


import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Works as both the fragment and the StickerView the presenter reports to, so loading, error and
 * content states end up on statusView.
 */
public final class StickerSheetFragment extends BaseFragment implements StickerView {
    public final Builder builder;
    /**
     * Set only in setupBottomSheet, so it stays null when the builder had no fragment manager.
     */
    public BottomSheetBehaviorFix<ViewGroup> behavior;
    /**
     * Bound in initStatusView; the StickerView state methods below need it to be bound first.
     */
    public StatusView statusView;
    /**
     * Each Lazy runs its initializer on first access through its getter and then returns the same
     * instance.
     */
    public final Lazy presenter;
    public final Lazy tabAdapter;
    public final Lazy pagerAdapter;
    public StickerViewModel viewModel;
    /**
     * Maps view ids to views already found in the current view hierarchy. It is cleared in
     * onDestroyView so that views from a destroyed hierarchy are not returned.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public StickerSheetFragment() {
        this(new Builder());
    }

    /**
     * Needs a Builder whose fragment manager and bottom-sheet layout are already set, as show()
     * does; setupBottomSheet runs here. One the system restores through the no-argument
     * constructor has no manager, and its own manager adds it again.
     */
    public StickerSheetFragment(Builder builder) {
        this.builder = builder;
        this.presenter = LazyKt.lazy(new Function0<StickerPresenter>() {
            @Override
            public StickerPresenter invoke() {
                // The presenter gets this fragment as its view when it is built. initParams later
                // attaches the fragment again.
                return new StickerPresenter(StickerSheetFragment.this);
            }
        });
        this.tabAdapter = LazyKt.lazy(new Function0<BrandTabAdapter>() {
            @Override
            public BrandTabAdapter invoke() {
                // Reads viewModel, which initParams assigns, so the first getTabAdapter call must
                // come after initParams or vm is null.
                StickerViewModel vm = StickerSheetFragment.this.viewModel;
                List brands = vm.getBrands();
                BrandTabAdapter adapter = new BrandTabAdapter(R.layout.rv_item_sticker_tab, brands);
                return adapter;
            }
        });
        this.pagerAdapter = LazyKt.lazy(new Function0<BrandPagerAdapter>() {
            @Override
            public BrandPagerAdapter invoke() {
                // Same precondition as the tab adapter. The pager adapter also gets the fragment
                // as its owner.
                StickerSheetFragment owner = StickerSheetFragment.this;
                StickerViewModel vm = owner.viewModel;
                List brands = vm.getBrands();
                BrandPagerAdapter adapter = new BrandPagerAdapter(owner, brands);
                return adapter;
            }
        });
        // Skipped for the no-argument constructor's empty Builder. In that case behavior stays
        // unset.
        if (builder.fragmentManager != null) setupBottomSheet();
    }

    public static final void onBrandsLoaded(StickerSheetFragment fragment, List brands) {
        int hasSelection;
        int index;
        Iterator iter;
        // Both adapters are notified before the search, so the pager already has its pages when
        // setCurrentItem runs below.
        fragment.getTabAdapter().notifyDataSetChanged();
        fragment.getPagerAdapter().notifyDataSetChanged();




        StickerViewModel vm = fragment.viewModel;
        Collection brandList = vm.getBrands();
        iter = brandList.iterator();
        index = 0;
        // hasSelection is a found flag, not a position. The position is index, which stops
        // counting at the first match.
        hasSelection = -1;
        while (iter.hasNext()) {
            if (Intrinsics.areEqual(((StickerBrandListDto.Brand)iter.next()).getBrandId(), fragment.builder.getDefaultBrandId())) {
                hasSelection = 1;
                break;
            }
            index++;
        }

        // Example: brand ids [a, b, c] with default b stop the loop at index 1, so the pager
        // smooth-scrolls to page 1. With no match index ends at 3, but hasSelection is still -1,
        // so nothing moves.
        Integer selectedIndex = hasSelection != -1 ? index : null;



        if (selectedIndex != null) {
            ((ViewPager2)fragment.findViewCached(ViewIds.viewPager)).setCurrentItem(selectedIndex.intValue(), true);
            // Replacing the id after the first jump means a later brand reload does not page back
            // to the default brand.
            fragment.builder.setDefaultBrandId("");
        }
    }

    public static final void onTabClicked(
            StickerSheetFragment fragment,
            BaseQuickAdapter adapter,
            View view,
            int position) {
        // The tab highlight changes at once. The pager's onPageSelected callback then sets it
        // again and scrolls the tab strip to the same position.
        BrandTabAdapter tabAdapter = (BrandTabAdapter)adapter;
        tabAdapter.setSelectedPosition(position);
        ((ViewPager2)fragment.findViewCached(ViewIds.viewPager)).setCurrentItem(position);
    }

    public static final void onCloseClicked(StickerSheetFragment fragment, View view) {
        // Slides the sheet out rather than removing the fragment, so it can be shown again.
        fragment.dismissSheet();
    }

    public static final void onConfirmClicked(StickerSheetFragment fragment, View view) {
        StickerViewModel vm = fragment.viewModel;
        // The builder is read through the view model, not the fragment's field. A null builder or
        // a missing confirm callback makes the click do nothing.
        Builder builder = vm.getBuilder();

        Function0 confirm = null;
        if (builder != null) {
            confirm = builder.getConfirmCallback();
        }
        if (confirm != null) {
            confirm.invoke();
        }
    }

    public static final void onAddClicked(StickerSheetFragment fragment, View view) {
        // Uses the fragment's own builder. Without an add callback the button does nothing.
        Function0 callback = fragment.builder.getAddCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    // Bit 0 of flags means "use the default value (false)" for animate.
    public static void showSheetDefaults(StickerSheetFragment fragment, boolean animate, int flags, Object thiz) {
        // hasCallback is always false, so setting bit 0 forces animate to false whatever was
        // passed. thiz is ignored. The value goes to showSheet as isDefault. For example, flags 1
        // leaves the tip and seek bar VISIBLE.
        boolean hasCallback = false;
        if ((flags & 0x1) != 0) {
            animate = hasCallback;
        }
        fragment.showSheet(animate);
    }

    public static final void expandBehavior(StickerSheetFragment fragment) {
        // Used as the runOnCommit action in showSheet, so it runs only after the show transaction
        // has been applied.
        fragment.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    @Override
    public void onError(Exception e) {
        // Only switches the status view to its error state. The exception itself is not shown or
        // logged here.
        this.statusView.showError();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void showLoading() {
        this.statusView.showLoading();
    }

    @Override
    public void showContent() {
        this.statusView.showContent();
    }

    @Override
    public void showEmpty() {
        this.statusView.showEmpty();
    }

    @Override
    public void showMessage(String message) {
        StickerView.super.showMessage(message);
    }

    @Override
    public void onAttach() {
        StickerView.super.onAttach();
    }

    @Override
    public void initParams() {
        // Has to run before anything reads viewModel, including the lazy adapters and every
        // callback below that calls vm.getBuilder().
        StickerPresenter presenter = this.getPresenter();
        presenter.attach(this);
        StickerViewModel vm = presenter.getViewModel();
        vm.init(this.builder);
        this.viewModel = vm;
    }

    @Override
    public void initListeners() {
        // The status view is bound first. setupRecyclerView and setupViewPager then create the
        // lazy adapters, which is why viewModel must already be set.
        this.initStatusView();
        updateTopBar();
        this.setupRecyclerView();
        this.setupViewPager();
    }

    public final void updateTopBar() {
        ((LinearLayout)this.findViewCached(ViewIds.addButton)).setVisibility((this.builder.isFullScreen() ? View.VISIBLE : View.GONE));
        int bgColor = Color.parseColor("#FFF2E0FD");
        Drawable background = GradientUtils.INSTANCE.createRoundedDrawable(bgColor, DensityUtil.INSTANCE.dp(4.0F));

        ((LinearLayout)this.findViewCached(ViewIds.addButton)).setBackground(background);
    }

    public final void initStatusView() {
        // Binds the loading, error and empty states to the llPageContent view of this fragment's
        // layout.
        this.statusView = StatusView.Companion.bind(this, R.id.llPageContent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sticker;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void initData() {
        // Reload from the error or empty state re-requests the tab list through the presenter.
        this.statusView.setOnReloadListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                StickerPresenter presenter = StickerSheetFragment.this.getPresenter();
                presenter.getTabList();
                return Unit.INSTANCE;
            }
        });
        StickerViewModel vm = this.viewModel;
        StickerSheetFragment fragment = this;
        // The observer is tied to this fragment's lifecycle, so brand updates reach onBrandsLoaded
        // only while it is active.
        vm.getBrandsLiveData().observe(this, list -> onBrandsLoaded(fragment, list));

        getTabAdapter().setOnItemClickListener((rvAdapter, parent, position) -> onTabClicked(fragment, rvAdapter, parent, position));

        ((ViewPager2)this.findViewCached(ViewIds.viewPager)).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight and the tab strip's scroll position in step with swipes
                // between pages.
                super.onPageSelected(position);
                StickerSheetFragment.this.getTabAdapter().setSelectedPosition(position);
                ((RecyclerView)StickerSheetFragment.this.findViewCached(ViewIds.recyclerView)).scrollToPosition(position);
            }
        });

        ((FrameLayout)this.findViewCached(ViewIds.closeButton)).setOnClickListener((android.view.View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                onCloseClicked(fragment, it);
            }
        }));

        ((FrameLayout)this.findViewCached(ViewIds.confirmButton)).setOnClickListener((android.view.View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                onConfirmClicked(fragment, it);
            }
        }));

        ((IndicatorSeekBar)this.findViewCached(ViewIds.seekBar)).setOnSeekChangeListener((OnSeekChangeListener)(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Example: a seek position of 45 reaches the changed callback as 0.45. Calls go
                // through the view model's builder, and a missing callback is skipped.
                Intrinsics.checkNotNullParameter(seekParams, "seekParams");
                StickerViewModel vm = StickerSheetFragment.this.viewModel;
                Builder builder = vm.getBuilder();

                Function1 callback = null;
                if (builder != null) {
                    callback = builder.getChangedCallback();
                }
                if (callback != null) {
                    callback.invoke(Float.valueOf(seekParams.progressFloat / 100));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                Intrinsics.checkNotNullParameter(indicatorSeekBar, "seekBar");
                StickerViewModel vm = StickerSheetFragment.this.viewModel;
                Builder builder = vm.getBuilder();

                Function1 callback = null;
                if (builder != null) {
                    callback = builder.getChangingCallback();
                }


                if (callback != null) {
                    callback.invoke(Float.valueOf(indicatorSeekBar.getProgressFloat() / 100));
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                Intrinsics.checkNotNullParameter(indicatorSeekBar, "seekBar");
                StickerViewModel vm = StickerSheetFragment.this.viewModel;
                Builder builder = vm.getBuilder();

                Function1 callback = null;
                if (builder != null) {
                    callback = builder.getStopCallback();
                }




                if (callback != null) {
                    callback.invoke(Float.valueOf(indicatorSeekBar.getProgressFloat() / 100));
                }
            }
        }));

        ((LinearLayout)this.findViewCached(ViewIds.addButton)).setOnClickListener((android.view.View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                onAddClicked(fragment, it);
            }
        }));
        StickerPresenter presenter = this.getPresenter();
        // The first load is requested last, after the status view, the brand observer and the
        // listeners are in place to receive it.
        presenter.getTabList();
    }

    public final void setupViewPager() {
        ((ViewPager2)this.findViewCached(ViewIds.viewPager)).setAdapter(this.getPagerAdapter());
    }

    public final void setupRecyclerView() {
        ((RecyclerView)this.findViewCached(ViewIds.recyclerView)).setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(this.getContext(),
                RecyclerView.HORIZONTAL, false)));
        ((RecyclerView)this.findViewCached(ViewIds.recyclerView)).addItemDecoration((RecyclerView.ItemDecoration)(new SpacingItemDecoration((Spacing)(new Spacing(
                DensityUtil.INSTANCE.dp(19),
                0, new Rect(DensityUtil.INSTANCE.dp(12),
                DensityUtil.INSTANCE.dp(0), DensityUtil.INSTANCE.dp(12),
                0))))));
        ((RecyclerView)this.findViewCached(ViewIds.recyclerView)).setAdapter((RecyclerView.Adapter)this.getTabAdapter());
    }

    /**
     * Cast to BottomSheetBehaviorFix assumes the sheet layout's behavior is that subclass. With
     * fitToContents off, STATE_EXPANDED opens toward the top of the parent instead of stopping at
     * the content height. Hideable is set before the hidden state, which the behavior honours only
     * for a hideable sheet.
     */
    public final void setupBottomSheet() {
        FragmentTransaction ft = this.builder.getFragmentManager().beginTransaction();
        // The sheet is added into the builder's container. The commit is
        // asynchronous, so the fragment's view does not exist yet when the constructor returns.
        ft.add(builder.getContainerId(), this);
        ft.commit();

        BottomSheetBehaviorFix<ViewGroup> behaviorFix =
                (BottomSheetBehaviorFix<ViewGroup>) BottomSheetBehavior.from(this.builder.getBottomSheetLayout());
        behaviorFix.setFitToContents(false);
        behaviorFix.setHideable(true);
        // Hidden, so the sheet starts off-screen until showSheet expands it.
        behaviorFix.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Stored only here, which is why showSheet, dismissSheet and expandBehavior depend on this
        // method having run.
        this.behavior = behaviorFix;
    }

    public final StickerPresenter getPresenter() {
        // Kotlin's lazy runs the initializer once and returns the cached presenter on later calls.
        return (StickerPresenter) this.presenter.getValue();
    }

    public final BrandTabAdapter getTabAdapter() {
        return (BrandTabAdapter) this.tabAdapter.getValue();
    }

    public final BrandPagerAdapter getPagerAdapter() {
        return (BrandPagerAdapter) this.pagerAdapter.getValue();
    }

    public final void updateProgress(float progress) {
        ((IndicatorSeekBar)this.findViewCached(ViewIds.seekBar)).setProgress(progress * 100.0F);
    }

    /**
     * Passes the sticker to the builder's callback, then reveals the tip and seek bar that
     * showSheet may have hidden.
     */
    public final void onStickerSelected(StickerItem sticker) {
        Intrinsics.checkNotNullParameter(sticker, "sticker");
        StickerViewModel vm = this.viewModel;
        // Goes through the view model's builder like the other callbacks. A null builder or
        // sticker callback skips the call, but the tip and seek bar are still revealed.
        Builder builder = vm.getBuilder();

        Function1 callback = null;
        if (builder != null) {
            callback = builder.getStickerCallback();
        }


        if (callback != null) {
            callback.invoke(sticker);
        }

        ((TextView)this.findViewCached(ViewIds.tipText)).setVisibility(View.VISIBLE);
        ((IndicatorSeekBar)this.findViewCached(ViewIds.seekBar)).setVisibility(View.VISIBLE);
    }

    /**
     * Pages to the first brand whose id equals brandId. selectedIndex stays -1 when no brand
     * matches, and the page is left as it is.
     */
    public final void selectBrand(String brandId) {
        // Example: ids [a, b, c] with brandId c set selectedIndex to 2, and the pager
        // smooth-scrolls there.
        Intrinsics.checkNotNullParameter(brandId, "brandId");
        StickerViewModel vm = this.viewModel;
        Collection brandList = vm.getBrands();
        Iterator iter = brandList.iterator();
        int index = 0;
        int selectedIndex = -1;
        while (iter.hasNext()) {
            StickerBrandListDto.Brand next = (StickerBrandListDto.Brand)iter.next();
            if (Intrinsics.areEqual(next.getBrandId(), brandId)) {
                selectedIndex = index;
                break;
            }

            ++index;
        }



        if (selectedIndex != -1) ((ViewPager2)this.findViewCached(ViewIds.viewPager)).setCurrentItem(selectedIndex, true);
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the superclass tears down the view, so a recreated view
        // hierarchy is looked up fresh.
        super.onDestroyView();
        this.clearCache();
    }

    public final void showSheet(boolean isDefault) {
        // INVISIBLE rather than GONE keeps the space of the tip and seek bar. onStickerSelected
        // makes them visible later.
        int visibility = isDefault ? View.INVISIBLE : View.VISIBLE;
        ((TextView)this.findViewCached(ViewIds.tipText)).setVisibility(visibility);
        ((IndicatorSeekBar)this.findViewCached(ViewIds.seekBar)).setVisibility(visibility);

        // A hidden fragment is first shown by a transaction and expanded only after that commits.
        // Otherwise the behavior is expanded at once.
        if (isHidden()){
            StickerViewModel vm = this.viewModel;

            Builder builder = vm.getBuilder();
            // With no builder or manager nothing happens, and the hidden fragment stays hidden.
            FragmentManager fragmentManager = builder != null ? builder.getFragmentManager() : null;
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (ft != null) {
                    ft.show(this);


                    // runOnCommit runs after the show has been applied, so the sheet expands only
                    // once the fragment is visible.
                    ft.runOnCommit(() -> expandBehavior(StickerSheetFragment.this));
                    ft.commit();
                }
            }

        } else {
            // The fragment is already visible, so only the behavior state changes.
            this.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public final void dismissSheet() {
        // The fragment is hidden only when the behavior reports STATE_HIDDEN, once the sheet has
        // slid out, so showSheet can show it again.
        this.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Each call registers a new callback that waits for STATE_HIDDEN. Sliding and other states
        // leave it registered.
        this.behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float progress) {
                Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {



                    StickerViewModel vm = StickerSheetFragment.this.viewModel;
                    Builder builder = vm.getBuilder();

                    FragmentManager fragmentManager = builder != null ? builder.getFragmentManager() : null;
                    if (fragmentManager != null) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (ft != null) {
                            // Hides the fragment but keeps it added, so showSheet's isHidden
                            // branch can bring it back.
                            ft.hide(StickerSheetFragment.this);

                            ft.commit();
                        }
                    }
                    // The callback removes itself after handling the hidden state, so it acts once
                    // per dismissSheet call.
                    StickerSheetFragment.this.behavior.removeBottomSheetCallback(this);
                }
            }
        });
    }

    /**
     * Returns null when the view is not created yet or the id is absent. A null result is not
     * cached, so a later call looks again.
     */
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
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

    @Override
    public void clearCache() {
        // Also called from onDestroyView, so views from a destroyed hierarchy are not reused.
        this.viewCache.clear();
    }

    /**
     * Collects callbacks and sheet settings. show() fills in the required fragment manager,
     * container id and layout, then constructs the fragment, which adds itself at once.
     */
    public static final class Builder {
        /**
         * Compared against brand ids in onBrandsLoaded and replaced there after the first match.
         */
        public String defaultBrandId;
        /**
         * Stays 0 until show sets it, and is then passed to FragmentTransaction.add.
         */
        public int containerId;
        /**
         * Set by show. Until then getFragmentManager throws UninitializedPropertyAccessException,
         * while the constructor's null check reads this field directly.
         */
        public FragmentManager fragmentManager;
        /**
         * Set only by withFullScreen. It controls whether updateTopBar shows the add button.
         */
        public boolean fullScreen;
        public ViewGroup bottomSheetLayout;
        /**
         * Each callback is optional. Where one is null, the fragment skips the call.
         */
        public Function0<Unit> confirmCallback;
        public Function0<Unit> addCallback;
        public Function1<? super Float, Unit> stopCallback;
        public Function1<? super StickerItem, Unit> stickerCallback;
        public Function1<? super Float, Unit> changedCallback;
        public Function1<? super Float, Unit> changingCallback;

        public Builder() {
            this.defaultBrandId = "";
        }

        public final Builder withChangingCallback(Function1<? super Float, Unit> callback) {
            // A null callback is rejected by throwing. Returning this lets calls be chained before
            // show.
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.changingCallback = callback;
            return this;
        }

        public final Builder withStickerCallback(Function1<? super StickerItem, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.stickerCallback = callback;
            return this;
        }

        public final Builder withChangedCallback(Function1<? super Float, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.changedCallback = callback;
            return this;
        }

        public final Builder withConfirmCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.confirmCallback = callback;
            return this;
        }

        public final Builder withAddCallback(Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.addCallback = callback;
            return this;
        }

        public final Builder withStopCallback(Function1<? super Float, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.stopCallback = callback;
            return this;
        }

        public final Builder withFullScreen() {
            this.fullScreen = true;
            return this;
        }

        public final Function1<Float, Unit> getChangingCallback() {
            // Narrows the stored wildcard type to the Float form that the fragment invokes.
            return (Function1<Float, Unit>) this.changingCallback;
        }

        public final Function1<StickerItem, Unit> getStickerCallback() {
            return (Function1<StickerItem, Unit>) this.stickerCallback;
        }

        public final Function1<Float, Unit> getChangedCallback() {
            return (Function1<Float, Unit>) this.changedCallback;
        }

        public final Function0<Unit> getConfirmCallback() {
            return this.confirmCallback;
        }

        public final Function0<Unit> getAddCallback() {
            return this.addCallback;
        }

        public final Function1<Float, Unit> getStopCallback() {
            return (Function1<Float, Unit>) this.stopCallback;
        }

        public final Builder withDefaultBrandId(String defaultSelectBrandId) {
            // Used once, on the first brand load, to pick the starting page.
            Intrinsics.checkNotNullParameter(defaultSelectBrandId, "defaultSelectBrandId");
            this.defaultBrandId = defaultSelectBrandId;
            return this;
        }

        public final String getDefaultBrandId() {
            return this.defaultBrandId;
        }

        public final void setDefaultBrandId(String defaultBrandId) {
            // Called by onBrandsLoaded to clear the default after it has been applied.
            Intrinsics.checkNotNullParameter(defaultBrandId, "<set-?>");
            this.defaultBrandId = defaultBrandId;
        }

        public final void setFragmentManager(FragmentManager fragmentManager) {
            Intrinsics.checkNotNullParameter(fragmentManager, "<set-?>");
            this.fragmentManager = fragmentManager;
        }

        public final FragmentManager getFragmentManager() {
            FragmentManager manager = this.fragmentManager;
            if (manager == null) {
                // Throws when show has not run. For example, a Builder made by the no-argument
                // fragment constructor reaches this.
                Intrinsics.throwUninitializedPropertyAccessException("_fragmentManager");
                manager = null;
            }

            return manager;
        }

        public final void setBottomSheetLayout(ViewGroup viewGroup) {
            Intrinsics.checkNotNullParameter(viewGroup, "<set-?>");
            this.bottomSheetLayout = viewGroup;
        }

        public final ViewGroup getBottomSheetLayout() {
            ViewGroup layout = this.bottomSheetLayout;
            if (layout == null) {
                // Throws like getFragmentManager when show has not supplied the sheet layout.
                Intrinsics.throwUninitializedPropertyAccessException("_bottomSheetLayout");
                layout = null;
            }

            return layout;
        }

        public final boolean isFullScreen() {
            return this.fullScreen;
        }

        public final int getContainerId() {
            // Returns 0 until show sets it.
            return this.containerId;
        }

        /**
         * containerId is stored here and later passed to FragmentTransaction.add as the container
         * id.
         */
        public final StickerSheetFragment show(FragmentManager fragmentManager,
                                               int containerId, ViewGroup bottomSheetLayout) {
            Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
            Intrinsics.checkNotNullParameter(bottomSheetLayout, "bottomSheetLayout");
            // All three values are stored before construction, because the constructor calls
            // setupBottomSheet at once and that reads the manager, container id and layout.
            this.setFragmentManager(fragmentManager);
            this.containerId = containerId;
            this.setBottomSheetLayout(bottomSheetLayout);
            return new StickerSheetFragment(this);
        }
    }
}
