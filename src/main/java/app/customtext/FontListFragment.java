/*
 * Shows a four-column grid of fonts, loads the list through a presenter, and passes a picked font
 * up to an enclosing CustomTextSheet. The presenter is created lazily with this fragment as its
 * view, and initParams takes the view model from it. The adapter is built on that view model's
 * font list, so initParams must run before anything calls getAdapter. The presenter drives the
 * StatusView and the loading dialog through the FontListView callbacks. A live-data change redraws
 * the whole grid, and tapping a cell marks it selected and asks the presenter to download that
 * font.
 */
package app.customtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.grzegorzojdana.spacingitemdecoration.Spacing;
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration;
import com.kuxin.puzzle.R;

import app.adapter.FontAdapter;
import app.attrs.ViewIds;
import app.base.BaseFragment;
import app.dialog.ProgressDialog;
import app.font.presenter.FontListPresenter;
import app.font.view.FontListView;
import app.font.viewmodel.FontListViewModel;
import app.helper.DialogFactory;
import app.util.DensityUtil;
import app.util.ErrorLogger;
import app.widget.StatusView;
import model.FontSpec;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FontListFragment extends BaseFragment implements FontListView {

    /**
     * Set only in initParams; it is null until then, and the adapter's lazy initializer reads it.
     */
    public FontListViewModel viewModel;
    /**
     * Views found by findView, keyed by resource id; cleared in onDestroyView so views from a
     * destroyed layout are not returned.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final FontListCompanion Companion = new FontListCompanion();

    public final Lazy presenterLazy = LazyKt.lazy(new Function0() {
        @Override
        public final FontListPresenter invoke() {
            return new FontListPresenter(FontListFragment.this);
        }
    });

    public final FontListPresenter getPresenter() {
        return (FontListPresenter) this.presenterLazy.getValue();
    }

    /**
     * The adapter wraps the list that viewModel.getFonts() returns on first access, so viewModel
     * must already be assigned at that point.
     */
    public final Lazy adapterLazy = LazyKt.lazy(new Function0() {
        @Override
        public final FontAdapter invoke() {
            return new FontAdapter(R.layout.rv_item_font, viewModel.getFonts());
        }
    });

    public final FontAdapter getAdapter() {
        return (FontAdapter) this.adapterLazy.getValue();
    }

    public StatusView statusView;

    /**
     * The reload action repeats the same presenter load that initData starts.
     */
    public final void setupStatusView() {
        statusView = StatusView.Companion.bind(this, R.id.rvFontList);
        statusView.setOnReloadListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                getPresenter().loadFontList();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * The grid has four columns, scrolls vertically and is not reversed. The Rect is in left, top,
     * right, bottom order, giving 10dp edges on the left, right and bottom and none on top. 7dp
     * and 9dp are passed as the spacing between items.
     */
    public final void setupRecyclerView() {
        ((RecyclerView) findView(ViewIds.rvFontList)).setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        ((RecyclerView) findView(ViewIds.rvFontList)).addItemDecoration(new SpacingItemDecoration(
                new Spacing(
                        DensityUtil.INSTANCE.dp(7),
                        DensityUtil.INSTANCE.dp(9),
                        new Rect(
                                DensityUtil.INSTANCE.dp(10),
                                0,
                                DensityUtil.INSTANCE.dp(10),
                                DensityUtil.INSTANCE.dp(10)
                        ))
        ));
        ((RecyclerView) findView(ViewIds.rvFontList)).setAdapter(getAdapter());
    }

    @Override
    public void showLoading() {
        statusView.showLoading();
    }

    @Override
    public void showEmpty() {
        statusView.showEmpty();
    }

    @Override
    public void showContent() {
        statusView.showContent();
    }

    @Override
    public void showError(@org.jetbrains.annotations.NotNull Exception e) {
        // The exception is neither shown nor logged; only the status view switches to its error
        // state.
        statusView.showError();
    }

    @Override
    public void showMessage(@org.jetbrains.annotations.NotNull String message) {
        // Messages are only logged; nothing is displayed to the user.
        ErrorLogger.INSTANCE.log(message);
    }

    @Override
    public void showLoadingDialog(@org.jetbrains.annotations.NotNull String msg) {
        // Each call creates a new dialog and replaces the reference, so hideLoadingDialog acts on
        // the latest one only.
        loadingDialog = DialogFactory.INSTANCE.createLoadingDialog(requireContext(), msg);
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onFontSelected(@org.jetbrains.annotations.NotNull FontSpec font) {
        notifyFontSelected(font);
    }

    /**
     * 通知字体被选中
     */
    public void notifyFontSelected(@org.jetbrains.annotations.NotNull FontSpec font) {
        // When there is no parent, or the parent is not a CustomTextSheet, the selection is
        // silently dropped.
        Object parent = getParentFragment();
        if (!(parent instanceof CustomTextSheet)) {
            parent = null;
        }
        CustomTextSheet sheet = (CustomTextSheet) parent;
        if (sheet != null) {
            sheet.notifyFontSelected(font);
        }
    }

    /**
     * 根据文件选择字体
     */
    public final void selectFontByFile(File file) {
        // Stops while detached, since requireContext below would throw.
        if (!isAdded()) return;
        ((RecyclerView) findView(ViewIds.rvFontList)).scrollToPosition(0);
        // The list scrolls to the top even when file is null; in that case the current selection
        // is left as it is.
        if (file == null) return;
        // Linear search that compares only file names, not paths, and takes the first match. For
        // example, fonts with files a.ttf, b.ttf and c.ttf and a file named b.ttf give index 1.
        // With no match, index stays -1 and is passed on as is.
        final List<FontSpec> data = getAdapter().getData();
        int index = -1;
        Iterator it = data.iterator();
        int count = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object o = it.next();
            final FontSpec font = (FontSpec) o;
            final Context context = requireContext();
            if (Intrinsics.areEqual(font.getFontFile(context).getName(), file.getName())) {
                index = count;
                break;
            }
            count++;
        }
        getAdapter().setSelectedPosition(index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_font_list;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void initData() {
        // The adapter holds the view model's list, so a change only needs a full redraw. The
        // fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.getFontsData().observe(this, new Observer() {
            @Override
            public final void onChanged(Object it) {
                getAdapter().notifyDataSetChanged();
            }
        });

        getAdapter().setOnItemClickListener((adapter, view, position) -> {
            final FontSpec font = getAdapter().getData().get(position);
            // The cell is marked selected before the download starts.
            getAdapter().setSelectedPosition(position);
            getPresenter().downloadFont(font);
        });

        getPresenter().loadFontList();
    }

    @Override
    public void initParams() {
        // The fragment is attached before the view model is read; this first getPresenter call is
        // also what creates the presenter.
        getPresenter().attach(this);
        viewModel = getPresenter().getViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached views here keeps a recreated layout from getting views of the old
        // one.
        clearCache();
    }

    @Override
    public void clearCache() {
        viewCache.clear();
    }

    @Override
    public void initListeners() {
        setupStatusView();
        setupRecyclerView();
    }

    public ProgressDialog loadingDialog;

    /**
     * A cache hit returns at once. A miss searches the current root view and caches only non-null
     * results, so an id that is not found is looked up again next time. Returns null when there is
     * no view yet.
     */
    public View findView(int id) {
        Integer key = Integer.valueOf(id);
        View view = this.viewCache.get(key);
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView != null) {
            View result = rootView.findViewById(id);
            if (result != null) {
                this.viewCache.put(key, result);
                return result;
            }
        }

        return null;
    }

    public static final class FontListCompanion {
        public FontListCompanion() {
        }

        public final FontListFragment create() {
            return new FontListFragment();
        }
    }

    @Override
    public void initObservers() {
        super.initObservers();
        // After the base setup, the adapter's selection is set to -1, the same value
        // selectFontByFile uses when nothing matches.
        getAdapter().setSelectedPosition(-1);
    }
}
