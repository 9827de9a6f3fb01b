/*
 * Shows a bottom-sheet panel for the canvas: a horizontal list of aspect ratios from
 * LayoutViewModel, a colour list, and a texture list unless colorOnly is set. The Builder copies
 * the callbacks into the fragment, takes the BottomSheetBehavior of the given sheet view and hides
 * the sheet, then adds the fragment. After that, show and hide only change the behaviour's state.
 * Picks from the child lists arrive through the EventListener methods, which clear the other
 * list's selection and forward the pick; the reset button clears all three selections.
 */
package background;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.puzzle.R;

import app.adapter.RatioAdapter;
import app.base.BaseFragment;
import app.canvas.AspectRatio;
import app.fragment.ColorListFragment;
import app.fragment.EventListener;
import app.fragment.TextureListFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import model.BackgroundItem;
import model.ColorItem;
import pelravex.LayoutViewModel;

/**
 * The background bottom sheet: canvas ratios, colours and (unless restricted to colours)
 * textures, and a reset button. It starts hidden; show and hide open and close the sheet.
 */
public final class BackgroundSheetFragment extends BaseFragment implements EventListener {

    /**
     * Each callback is null unless set on the Builder, and every use checks for null, so an unset
     * one just skips that report.
     */
    public Function1<AspectRatio, Unit> ratioCallback;
    public Function1<BackgroundItem, Unit> backgroundCallback;
    public Function1<ColorItem, Unit> colorCallback;
    public Function0<Unit> resetCallback;
    public boolean colorOnly;
    /**
     * Set by Builder.show; show and hide use it, so they need a fragment made through the Builder.
     */
    public BottomSheetBehavior<LinearLayout> behavior;
    public ColorListFragment colorFragment;
    public TextureListFragment textureFragment;

    public static final class Builder {
        public Function1<AspectRatio, Unit> ratioCallback;
        public Function1<BackgroundItem, Unit> backgroundCallback;
        public Function1<ColorItem, Unit> colorCallback;
        public Function0<Unit> resetCallback;
        public boolean colorOnly;

        public Builder setRatioCallback(Function1<AspectRatio, Unit> callback) {
            this.ratioCallback = callback;
            return this;
        }

        public Builder setBackgroundCallback(Function1<BackgroundItem, Unit> callback) {
            this.backgroundCallback = callback;
            return this;
        }

        public Builder setColorCallback(Function1<ColorItem, Unit> callback) {
            this.colorCallback = callback;
            return this;
        }

        public Builder setResetCallback(Function0<Unit> callback) {
            this.resetCallback = callback;
            return this;
        }

        /** Colours only: no texture list. */
        public Builder restrictToColor() {
            this.colorOnly = true;
            return this;
        }

        /** Adds the sheet's content into the container inside the bottom sheet view. */
        public BackgroundSheetFragment show(FragmentManager fragmentManager, int containerId, LinearLayout bottomSheet) {
            BackgroundSheetFragment fragment = new BackgroundSheetFragment();
            fragment.ratioCallback = ratioCallback;
            fragment.backgroundCallback = backgroundCallback;
            fragment.colorCallback = colorCallback;
            fragment.resetCallback = resetCallback;
            fragment.colorOnly = colorOnly;
            fragment.behavior = BottomSheetBehavior.from(bottomSheet);
            // Hideable is set first so the sheet can take the hidden state, which it keeps until
            // show is called.
            fragment.behavior.setHideable(true);
            fragment.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            fragmentManager.beginTransaction().add(containerId, fragment).commit();
            return fragment;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_background_sheet;
    }

    @Override
    public void initViews() {
        RecyclerView ratioList = rootView.findViewById(R.id.rvBackgroundRatio);
        ratioList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // ViewModelProvider(this) scopes the view model to this fragment, so the ratios come from
        // the fragment's own LayoutViewModel.
        RatioAdapter ratioAdapter = new RatioAdapter(R.layout.rv_item_wh_ratio, new ViewModelProvider(this).get(LayoutViewModel.class).getRatioList());
        ratioAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The tapped row is marked before the callback receives the item at that position.
            ratioAdapter.setSelectedPosition(position);
            if (ratioCallback != null) {
                ratioCallback.invoke(ratioAdapter.getItem(position));
            }
        });
        ratioList.setAdapter(ratioAdapter);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The colour list is always added, so colorFragment is set after initViews and is used
        // without null checks.
        colorFragment = ColorListFragment.Factory.newInstance();
        transaction.add(R.id.flSheetColorList, colorFragment);
        if (colorOnly) {
            // In colour-only mode the texture slot is hidden and textureFragment stays null, which
            // every later use checks.
            rootView.findViewById(R.id.flSheetTextureList).setVisibility(View.GONE);
        } else {
            // False, as in BackgroundPicker where the flag is whether an image pick is set; this
            // sheet has no image pick, and onCustomSelected does nothing.
            textureFragment = TextureListFragment.Factory.newInstance(false);
            transaction.add(R.id.flSheetTextureList, textureFragment);
        }
        // One commit adds both child lists together.
        transaction.commit();

        rootView.findViewById(R.id.ivSheetReset).setOnClickListener(view -> {
            // Position -1 matches no row, so no ratio stays marked.
            ratioAdapter.setSelectedPosition(-1);
            colorFragment.clearSelection();
            if (textureFragment != null) {
                textureFragment.clearSelection();
            }
            if (resetCallback != null) {
                resetCallback.invoke();
            }
        });
        rootView.findViewById(R.id.ivSheetClose).setOnClickListener(view -> hide());
    }

    public final void show() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public final void hide() {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onColorSelected(ColorItem color) {
        if (textureFragment != null) {
            textureFragment.clearSelection();
        }
        if (colorCallback != null) {
            colorCallback.invoke(color);
        }
    }

    @Override
    public void onBackgroundSelected(BackgroundItem background) {
        colorFragment.clearSelection();
        if (backgroundCallback != null) {
            backgroundCallback.invoke(background);
        }
    }

    @Override
    public void onCustomSelected() {
    }
}
