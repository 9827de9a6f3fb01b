/*
 * A bottom-sheet fragment with three tabbed pages (a font list, a color picker and a spacing page)
 * that exposes notify methods forwarding text-style changes to callbacks held in its Builder.
 * Builder.build stores a fragment manager, a container id and a sheet layout, and the constructor
 * then adds the fragment to that container and sets the sheet's behavior to start hidden. Once the
 * view exists, initData wires the overlay and the dismiss button, and initListeners builds the
 * pager and its tab icons. show and hideSheet then move the behavior's state and the fragment's
 * shown or hidden state together. The child pages and the icon pairs are matched by list index.
 */
package app.customtext;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.kuxin.puzzle.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.adapter.PageFragmentAdapter;

import app.attrs.ViewIds;

import app.base.BaseFragment;

import kotlin.collections.CollectionsKt;

import colorpicker.ColorBottomSheetFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import model.ColorItem;
import model.FontSpec;

import app.util.DensityUtil;

public final class CustomTextSheet extends BaseFragment {
    /**
     * Set only by setupBottomSheet, so show and hideSheet need a sheet built through
     * Builder.build; on an instance made with the no-argument constructor it stays null.
     */
    public BottomSheetBehaviorFix<ViewGroup> behavior;
    public PageFragmentAdapter pagerAdapter;
    /**
     * Views found by id, kept until onDestroyView clears them so that a recreated layout is never
     * served views from the destroyed one.
     */
    public Map<Integer, View> viewCache;
    public final Builder builder;
    /**
     * Pages in fixed order (0 font list, 1 color picker, 2 spacing); applyEditorState casts by
     * these indexes, so reordering them makes those casts throw ClassCastException.
     */
    public List<BaseFragment> fragments;
    /**
     * One (unselected, selected) drawable pair per tab position; it must have at least as many
     * entries as fragments, or configureTab throws IndexOutOfBoundsException for the extra page.
     */
    public List<Pair<Integer, Integer>> tabIcons;

    /**
     * Every Builder field is null or zero here, so the constructor skips setupBottomSheet.
     */
    public CustomTextSheet() {
        this(new Builder());
    }

    @SuppressWarnings("unchecked")
    public CustomTextSheet(Builder builder) {
        super();
        viewCache = new LinkedHashMap<>();
        this.builder = builder;
        // Each sheet creates its own three child pages here, before any view exists.
        fragments = CollectionsKt.listOf(new BaseFragment[]{
                FontListFragment.Companion.create(),
                ColorBottomSheetFragment.Companion.newInstance(),
                TextSpacingFragment.Companion.create()
        });
        tabIcons = CollectionsKt.listOf(
                TuplesKt.to(R.drawable.ic_custom_text_font, R.drawable.ic_custom_text_font_selected),
                TuplesKt.to(R.drawable.ic_color, R.drawable.ic_color_selected),
                TuplesKt.to(R.drawable.ic_text_align, R.drawable.ic_text_align_selected)
        );
        // Constructing the sheet attaches it at once when the Builder holds a fragment manager, a
        // container id and a sheet layout. One the system restores through the no-argument
        // constructor has none; its own manager adds it again.
        if (builder.getFragmentManager() != null) setupBottomSheet();
    }

    @SuppressWarnings("unchecked")
    public final void setupBottomSheet() {
        // commit is asynchronous, so the fragment may not be added yet when this method returns;
        // show covers that case by expanding the behavior directly.
        FragmentTransaction transaction = builder.getFragmentManager().beginTransaction();
        transaction.add(builder.getContainerId(), this);
        transaction.commit();

        // The sheet layout must carry a BottomSheetBehavior that is a BottomSheetBehaviorFix:
        // from() throws IllegalArgumentException when the view has no BottomSheetBehavior, and the
        // cast fails for any other subclass.
        BottomSheetBehaviorFix<ViewGroup> fix =
                (BottomSheetBehaviorFix<ViewGroup>) BottomSheetBehavior.from(builder.getBottomSheetLayout());
        // The sheet is not sized to its content, and hideable is turned on before the hidden state
        // is requested, because the behavior only enters that state when hideable; the sheet
        // therefore starts off-screen.
        fix.setFitToContents(false);
        fix.setHideable(true);
        fix.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior = fix;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void clearCache() {
        viewCache.clear();
    }

    // Looks up a view of the fragment's layout, caching it by id
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        // On a miss the root view is searched, and only views that are found get cached, so a null
        // result is retried on the next call. Example: before the view is created, getView() is
        // null and every lookup returns null without filling the cache.
        if (view == null) {
            View root = getView();
            if (root == null || (view = root.findViewById(id)) == null) {
                return null;
            }
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_custom_text;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    /**
     * Needs the created view, because both lookups are dereferenced at once. Tapping the overlay
     * hides the sheet, while the dismiss button only runs onClose and leaves hiding to that
     * callback.
     */
    @Override
    public void initData() {
        ((FrameLayout) findCachedViewById(ViewIds.overlay)).setOnClickListener(view -> hideSheet());

        ((ImageButton) findCachedViewById(ViewIds.dismissButton)).setOnClickListener(view -> {
            Function0<Unit> onClose = builder.getOnClose();
            if (onClose != null) {
                onClose.invoke();
            }
        });
    }

    /**
     * The pager is built here, after the view exists, because setupViewPager finds its views
     * through findCachedViewById.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        setupViewPager();
    }

    // 显示 BottomSheet
    public final void show() {
        // When added, the fragment is shown and the expansion is put off with runOnCommit until
        // that transaction has run. When not yet added (for example, the add from setupBottomSheet
        // is still pending), only the behavior is expanded.
        if (isAdded()) {
            FragmentTransaction transaction = builder.getFragmentManager().beginTransaction();
            transaction.show(this);
            transaction.runOnCommit(() -> expandSheet());
            transaction.commit();
        } else {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void expandSheet() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public final void hideSheet() {
        // Skipped when the sheet is already hidden: no change to the hidden state would follow, so
        // the callback below would never fire and never be removed.
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // When the slide-out finishes, child observers run and the sheet fragment is
                    // hidden, so show() can show it again.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        for (BaseFragment fragment : fragments) {
                            fragment.initObservers();
                        }
                        FragmentTransaction transaction = builder.getFragmentManager().beginTransaction();
                        transaction.hide(CustomTextSheet.this);
                        transaction.commit();
                        // The callback removes itself, so later hides or drags don't re-run the
                        // observers or queue further hide transactions.
                        behavior.removeBottomSheetCallback(this);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        }
    }

    // 设置 ViewPager
    public final void setupViewPager() {
        // setup view pager
        pagerAdapter = new PageFragmentAdapter(this, fragments);
        ViewPager2 viewPager = (ViewPager2) findCachedViewById(ViewIds.viewPager);
        viewPager.setAdapter(pagerAdapter);

        // The mediator calls configureTab once per adapter page, so each tab starts with the
        // unselected icon of its pair.
        new TabLayoutMediator((TabLayout) findCachedViewById(ViewIds.tabLayout),
                (ViewPager2) findCachedViewById(ViewIds.viewPager),
                (tab, position) -> configureTab(tab, position)).attach();

        // The first tab was already selected before the listener below is added, so its selected
        // icon is set here by hand.
        TabLayout.Tab firstTab = ((TabLayout) findCachedViewById(ViewIds.tabLayout)).getTabAt(0);
        if (firstTab != null) {
            updateTabIcon(firstTab, true);
        }

        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    updateTabIcon(tab, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    updateTabIcon(tab, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Example: position 1 gets the first drawable of pair 1, the unselected color icon. The tab
     * shows only this ImageView, sized DensityUtil.dp(20) in both width and height.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        // customTabView
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(tabIcons.get(position).getFirst());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.INSTANCE.dp(20), DensityUtil.INSTANCE.dp(20)));
        tab.setCustomView(imageView);
    }

    /**
     * Picks the second drawable of the pair for a selected tab and the first otherwise; a tab
     * without a custom view is left unchanged.
     */
    public final void updateTabIcon(TabLayout.Tab tab, boolean selected) {
        View view = tab.getCustomView();
        if (view != null) {
            ((ImageView) view).setImageResource(
                    selected ? tabIcons.get(tab.getPosition()).getSecond() : tabIcons.get(tab.getPosition()).getFirst()
            );
        }
    }

    // 公共方法：应用保存的字体、颜色和字间距状态
    public final void applyEditorState(File font, int color, float letterSpacing, float alpha, int orientation, int align) {
        ((ViewPager2) findCachedViewById(ViewIds.viewPager)).setCurrentItem(0, false);
        ((FontListFragment) fragments.get(0)).selectFontByFile(font); // 第一个 tab 显示字体
        ((ColorBottomSheetFragment) fragments.get(1)).selectColor(color); // 第二个 tab 显示颜色
        // Index 2 must stay the spacing fragment. orientation drives the direction selection and
        // align drives the alignment selection.
        TextSpacingFragment spacingFragment = (TextSpacingFragment) fragments.get(2);
        // Letter spacing and alpha reach the spacing page in one call, and the direction and
        // alignment selections follow as separate calls.
        spacingFragment.setSeekProgress(letterSpacing, alpha); // 第三个 tab 显示字间率
        spacingFragment.updateDirectionSelection(orientation);
        spacingFragment.updateAlignmentSelection(align);
    }

    // 通知颜色选择
    public final void notifyColorSelected(ColorItem colorBean) {
        // Each notify method reads its callback from the Builder at call time, so a callback set
        // on the Builder after build still receives later events; an unset callback makes the call
        // do nothing.
        Function1<ColorItem, Unit> callback = builder.getOnColorSelected();
        if (callback != null) {
            callback.invoke(colorBean);
        }
    }

    // 通知字体选择
    public final void notifyFontSelected(FontSpec font) {
        Function1<FontSpec, Unit> callback = builder.getOnFontSelected();
        if (callback != null) {
            callback.invoke(font);
        }
    }

    // 通知透明度变化
    public final void notifyAlphaChanged(float alpha) {
        Function1<Float, Unit> callback = builder.getOnAlphaChanged();
        if (callback != null) {
            callback.invoke(alpha);
        }
    }

    // 通知字间率变化
    public final void notifySpacingChanged(float spacing) {
        Function1<Float, Unit> callback = builder.getOnSpacingChanged();
        if (callback != null) {
            callback.invoke(spacing);
        }
    }

    // 通知对齐方式变化
    public final void notifyAlignChanged(int alignType) {
        Function1<Integer, Unit> callback = builder.getOnAlignChanged();
        if (callback != null) {
            callback.invoke(alignType);
        }
    }

    // 通知样式类型变化
    public final void notifyStyleChanged(int styleType) {
        Function1<Integer, Unit> callback = builder.getOnStyleChanged();
        if (callback != null) {
            callback.invoke(styleType);
        }
    }

    // 通知显示事件
    public final void notifyShow() {
        // onShow and onHide run only through these two methods; show and hideSheet in this class
        // never call them.
        Function0<Unit> callback = builder.getOnShow();
        if (callback != null) {
            callback.invoke();
        }
    }

    // 通知隐藏事件
    public final void notifyHide() {
        Function0<Unit> callback = builder.getOnHide();
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Holds the attach target and every callback. Setters return the Builder for chaining, and
     * build fills the three attach fields before creating the sheet.
     */
    public static final class Builder {
        public FragmentManager fragmentManager;

        /**
         * Id of the view the sheet fragment is added into; it stays 0 unless build sets it.
         */
        public int containerId;

        /**
         * The view whose BottomSheetBehavior the sheet drives; setupBottomSheet requires that
         * behavior to be a BottomSheetBehaviorFix.
         */
        public ViewGroup bottomSheetLayout;

        // 生命周期回调
        public Function0<Unit> onShow;

        public Function0<Unit> onHide;

        public Function0<Unit> onClose; // 当点击关闭按钮时触发

        // 选中颜色回调
        public Function1<? super ColorItem, Unit> onColorSelected;

        // 选中字体回调
        public Function1<? super FontSpec, Unit> onFontSelected;

        // 设置透明度回调
        public Function1<? super Float, Unit> onAlphaChanged;

        // 设置字间率回调
        public Function1<? super Float, Unit> onSpacingChanged;

        // 设置样式类型回调
        public Function1<? super Integer, Unit> onStyleChanged;

        // 设置对齐方式回调
        public Function1<? super Integer, Unit> onAlignChanged;

        public final FragmentManager getFragmentManager() {
            return fragmentManager;
        }

        public final void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public final int getContainerId() {
            return containerId;
        }

        public final ViewGroup getBottomSheetLayout() {
            return bottomSheetLayout;
        }

        public final void setBottomSheetLayout(ViewGroup bottomSheetLayout) {
            this.bottomSheetLayout = bottomSheetLayout;
        }

        public final Function0<Unit> getOnShow() {
            return onShow;
        }

        public final Function0<Unit> getOnHide() {
            return onHide;
        }

        public final Function0<Unit> getOnClose() {
            return onClose;
        }

        /**
         * The wildcard field is returned as an exact Function1 through an unchecked cast. This
         * holds because a function that accepts a supertype of ColorItem accepts every ColorItem
         * that notifyColorSelected passes. The other typed getters follow the same rule.
         */
        @SuppressWarnings("unchecked")
        public final Function1<ColorItem, Unit> getOnColorSelected() {
            return (Function1<ColorItem, Unit>) onColorSelected;
        }

        @SuppressWarnings("unchecked")
        public final Function1<FontSpec, Unit> getOnFontSelected() {
            return (Function1<FontSpec, Unit>) onFontSelected;
        }

        @SuppressWarnings("unchecked")
        public final Function1<Float, Unit> getOnAlphaChanged() {
            return (Function1<Float, Unit>) onAlphaChanged;
        }

        @SuppressWarnings("unchecked")
        public final Function1<Float, Unit> getOnSpacingChanged() {
            return (Function1<Float, Unit>) onSpacingChanged;
        }

        @SuppressWarnings("unchecked")
        public final Function1<Integer, Unit> getOnStyleChanged() {
            return (Function1<Integer, Unit>) onStyleChanged;
        }

        @SuppressWarnings("unchecked")
        public final Function1<Integer, Unit> getOnAlignChanged() {
            return (Function1<Integer, Unit>) onAlignChanged;
        }

        // 设置选中颜色的回调
        public final Builder setOnColorSelected(Function1<? super ColorItem, Unit> callback) {
            onColorSelected = callback;
            return this;
        }

        // 设置选中字体的回调
        public final Builder setOnFontSelected(Function1<? super FontSpec, Unit> callback) {
            onFontSelected = callback;
            return this;
        }

        // 设置透明度变化回调
        public final Builder setOnAlphaChanged(Function1<? super Float, Unit> callback) {
            onAlphaChanged = callback;
            return this;
        }

        // 设置字间率变化回调
        public final Builder setOnSpacingChanged(Function1<? super Float, Unit> callback) {
            onSpacingChanged = callback;
            return this;
        }

        public final Builder setOnShow(Function0<Unit> callback) {
            onShow = callback;
            return this;
        }

        public final Builder setOnHide(Function0<Unit> callback) {
            onHide = callback;
            return this;
        }

        // 设置样式类型选择回调
        public final Builder setOnStyleChanged(Function1<? super Integer, Unit> callback) {
            onStyleChanged = callback;
            return this;
        }

        // 设置对齐方式选择回调
        public final Builder setOnAlignChanged(Function1<? super Integer, Unit> callback) {
            onAlignChanged = callback;
            return this;
        }

        // 设置关闭回调
        public final Builder setOnClose(Function0<Unit> callback) {
            onClose = callback;
            return this;
        }

        public final CustomTextSheet build(
                FragmentManager fragmentManager,
                int containerId,
                ViewGroup bottomSheetLayout
        ) {
            // The fields are filled before the constructor runs because the constructor attaches
            // the sheet at once when the manager is non-null; a null manager leaves the sheet
            // unattached and behavior unset.
            setFragmentManager(fragmentManager);
            this.containerId = containerId;
            setBottomSheetLayout(bottomSheetLayout);
            return new CustomTextSheet(this);
        }
    }
}
