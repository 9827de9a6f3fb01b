/*
 * Runs the collage editor screen in one of three modes, photo, layout or template, chosen by the
 * launch intent's canvas type. initViews attaches the lazily built presenter, takes its view model
 * and copies the intent extras into it. initParams then builds the panel fragments, sets the
 * bottom tabs for the mode and starts the canvas. Listeners registered in initObservers pass
 * canvas selection, slider, toolbar and keyboard events between the PuzzleEditorView and the
 * sheets. Filter, sticker and template pickers can open as cached Flutter engines; their picks
 * come back through onMethodCall and are either applied here or start a new editor in template
 * mode.
 */
package com.evrovex.puzzle.ui.activity.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.kuxin.puzzle.R;
import com.evrovex.App;
import com.evrovex.puzzle.helper.net.dto.LayoutListDto;
import com.evrovex.puzzle.ui.activity.PreviewSavedImageActivity;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.evrovex.puzzle.widget.ui.CatButton;
import com.evrovex.puzzle.widget.ui.EditPanelToolbar;
import com.evrovex.puzzle.widget.ui.PhotoFilterBar;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import background.BackgroundPicker;
import background.BackgroundSheetFragment;
import app.base.BaseActivity;
import border.BorderFragment;
import app.canvas.AspectRatio;
import app.canvas.TemplateInfo;
import app.canvas.PhotoFrameModel;
import app.canvas.TextModel;
import app.canvas.Widget;
import constant.Constants;
import contract.PuzzleEditView;
import app.customtext.CustomTextSheet;
import app.dialog.ProgressDialog;
import canvas.EditableView;
import filter.FilterFragment;
import filter.TemplateFragment;
import app.helper.DialogFactory;
import app.helper.GradientUtils;
import app.helper.KeyboardUtils;
import helper.PhotoPicker;
import app.attrs.ViewIds;
import app.layoutpicker.LayoutPickerFragment;
import media.MediaItem;
import model.BackgroundItem;
import model.ColorItem;
import model.Filter;
import model.FontSpec;
import model.StickerItem;
import puzzle.presenter.PuzzleEditPresenter;
import sticker.StickerSheetFragment;
import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.EditTextUtil;
import app.navigation.NavigationViewModel;
import listener.TextWatcherAdapter;
import puzzle.widget.EditorListener;
import puzzle.widget.FlippableView;
import puzzle.widget.PhotoFrameView;
import puzzle.widget.PuzzleImageView;
import puzzle.widget.StickerView;
import puzzle.widget.TextWidgetView;

/**
 * Calls reach this activity from three directions: the presenter (as its view), the filter and
 * template panels (as their callback target), and Dart code (as the method channel handler). Most
 * fields are filled by initViews and initFragments and are then read without null checks, so those
 * two steps are preconditions for nearly every other method.
 */
public final class PuzzleEditorActivity extends BaseActivity implements FilterFragment.Callback, TemplateFragment.Callback, PuzzleEditView, MethodChannel.MethodCallHandler {

    public static final Companion Companion = new Companion();

    public BackgroundSheetFragment bottomSheetBackgroundFragment;
    public BackgroundPicker backgroundColorFragment;
    public LayoutPickerFragment layoutFragment;
    public BorderFragment borderFragment;
    public FilterFragment filterFragment;
    public TemplateFragment templateFragment;
    /**
     * Set in initViews from the presenter. It holds the canvas type, edit photos, photo limit,
     * arguments and selected tab for the whole screen.
     */
    public NavigationViewModel viewModel;
    /**
     * Stays null until showLoading first runs. Each showLoading call replaces it with a new
     * dialog, and dismissDialog closes whichever dialog is stored.
     */
    public ProgressDialog loadingDialog;
    /**
     * Holds the visible window height recorded by the first global layout pass; zero means no
     * baseline has been taken yet. Later passes compare against it to decide whether the soft
     * keyboard covers part of the window.
     */
    public int lastWindowHeight;

    public StickerSheetFragment stickerFragment;
    public CustomTextSheet customTextFragment;
    /**
     * Keyed by view resource id and filled lazily by findCachedViewById; only views that were
     * actually found are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Each launcher builds an explicit intent for this activity with a different canvas type and
     * starts it from the given context. All three carry the photo paths, the photo limit and the
     * arguments string, which readIntentExtras later copies into the view model.
     */
    public static final class Companion {
        public Companion() {
        }

        /**
         * Opens the editor in layout mode. maxCount comes back as the view model's photo limit,
         * and arguments comes back as its arguments.
         */
        public static void startWithPhotos(Context context, ArrayList<String> photos, int maxCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            // For the layout type, initParams starts nothing on the canvas; the layout picker's
            // list callback draws the first layout once its list arrives.
            intent.putExtra("KEY_FUNC_TYPE", Constants.CanvasType.Companion.getLayout());
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", photos);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }

        /**
         * Opens photo mode on a single photo. materialType decides how materialId is read: 1 makes
         * it the default sticker brand, and 2 makes it the starting filter. initParams uses the
         * same type to choose between opening the sticker tab and applying the filter.
         */
        public static void startWithMaterial(Context context, String photo, int materialType, String materialId, int maxCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            intent.putExtra("KEY_FUNC_TYPE", Constants.CanvasType.Companion.getPhoto());
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", CollectionsKt.arrayListOf(photo));
            intent.putExtra("KEY_MATERIAL_TYPE", materialType);
            intent.putExtra("KEY_MATERIAL_ID", materialId);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }

        /**
         * Opens template mode; initParams loads templateId through the presenter when it is not
         * blank. onTemplateApplied and onMethodCall use this launcher to move a non-template
         * editor into template mode with its current photos.
         */
        public static void startWithTemplate(Context context, ArrayList<String> photos, String templateId, int maxCount, String arguments) {
            Intent intent = new Intent(context, PuzzleEditorActivity.class);
            intent.putExtra("KEY_FUNC_TYPE", Constants.CanvasType.Companion.getTemplate());
            intent.putStringArrayListExtra("KEY_PHOTO_PATHS", photos);
            intent.putExtra("KEY_TEMPLATE_ID", templateId);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }
    }

    /**
     * Fills the layout slots with edit photos in order, wrapping round when there are more slots
     * than photos. It changes the widgets in place and returns the same list it received. The view
     * model must hold at least one photo, because the photo index is taken modulo the photo count.
     */
    public final List<Widget> assignEditPhotos(List<Widget> widgets) {
        int slotCount = widgets.size();

        for (int i = 0; i < slotCount; i++) {
            Widget widget = widgets.get(i);
            ArrayList<String> editPhotos = viewModel.getEditPhotos();
            // Example: three slots and photos [a, b] give indices 0, 1, 0, so the slots receive a,
            // b, a.
            final String fileName = editPhotos.get(i % viewModel.getEditPhotos().size());
            widget.setPhotoPath(fileName);
        }

        return widgets;
    }

    /**
     * Returns the intent's material id only when the material type is 1. For any other type, or
     * when the id extra is absent, it returns an empty string. On a type 2 launch this method
     * gives nothing while getFilterMaterialId gives the id, so one extra serves either panel but
     * not both.
     */
    public final String getStickerMaterialId() {
        int materialType = getIntent().getIntExtra("KEY_MATERIAL_TYPE", 0);
        String materialId = "";
        if (materialType == 1) {
            String extra = getIntent().getStringExtra("KEY_MATERIAL_ID");
            if (extra != null) {
                materialId = extra;
            }
        }
        return materialId;
    }

    /**
     * Same lookup as getStickerMaterialId, but for material type 2. The result seeds the filter
     * panel's default and, in photo mode, the filter passed to startPhotoBeauty.
     */
    public final String getFilterMaterialId() {
        int materialType = getIntent().getIntExtra("KEY_MATERIAL_TYPE", 0);
        String materialId = "";
        if (materialType == 2) {
            String extra = getIntent().getStringExtra("KEY_MATERIAL_ID");
            if (extra != null) {
                materialId = extra;
            }
        }
        return materialId;
    }

    /**
     * The presenter is created on first access. initViews touches it first and attaches this view
     * before anything else uses it.
     */
    public final Lazy<PuzzleEditPresenter> presenterLazy = LazyKt.lazy(new Function0<PuzzleEditPresenter>() {
        @Override
        public PuzzleEditPresenter invoke() {
            return new PuzzleEditPresenter(PuzzleEditorActivity.this);
        }
    });

    public final PuzzleEditPresenter getPresenter() {
        return presenterLazy.getValue();
    }

    /**
     * Hides the intensity bar with GONE and clears the highlighted filter. onClear uses
     * INVISIBLE instead, which keeps the bar's space.
     */
    public final void resetFilterPanelState() {
        ((PhotoFilterBar) findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.GONE);
        filterFragment.scrollToFilter("");
    }

    public final void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Must run after viewModel is assigned in initViews. Photos are appended to the view model's
     * list rather than replacing it, and a missing photo extra adds nothing.
     */
    public final void readIntentExtras() {
        // A launch without the canvas type extra falls back to photo mode.
        viewModel.setCanvasType(getIntent().getIntExtra("KEY_FUNC_TYPE", Constants.CanvasType.Companion.getPhoto()));
        ArrayList<String> editPhotos = viewModel.getEditPhotos();
        ArrayList<String> intentPhotos = getIntent().getStringArrayListExtra("KEY_PHOTO_PATHS");
        List<String> photos;
        // Null entries in the intent's path list are dropped before appending, so no null path
        // from the intent reaches the view model.
        if (intentPhotos == null || (photos = CollectionsKt.filterNotNull(intentPhotos)) == null) {
            photos = new ArrayList<>();
        }
        editPhotos.addAll(photos);
        // The max photo count is kept in the view model and passed on unchanged to the
        // preview screen and to template relaunches.
        viewModel.setMaxPhotoCount(getIntent().getIntExtra("KEY_MAX_PHOTO_COUNT", 0));
        // A missing arguments extra is stored as an empty string rather than null, so later
        // launches that pass viewModel.getArguments() on never receive null from here.
        String arguments = getIntent().getStringExtra("KEY_ARGUMENTS");
        viewModel.setArguments(arguments == null ? "" : arguments);
    }

    public final void hideCatButtons() {
        ((CatButton) findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.GONE);
        ((CatButton) findCachedViewById(ViewIds.catButtonBackground)).setVisibility(View.GONE);
    }

    /**
     * Chooses the tab set by canvas type. Photo mode gets the default tabs and opens on the
     * template tab, layout mode gets the full set and opens on the layout tab, and template mode
     * gets the compact set and opens on the template tab. Any other canvas type leaves the bar
     * without tabs. Each tab tap goes to showPanelForTab.
     */
    public final void setupBottomBar() {
        int canvasType = viewModel.getCanvasType();
        Constants.CanvasType.Companion canvasTypes = Constants.CanvasType.Companion;
        // Tabs are selected by their localized titles, and showPanelForTab matches titles against
        // the same string resources. Both sides must read from the same resources for a selection
        // to show its panel.
        if (canvasType == canvasTypes.getPhoto()) {
            ((BottomNavigationBar) findCachedViewById(ViewIds.bottomNavigationBar)).setTabs(viewModel.getDefaultTabs(), (tab, index) -> {
                showPanelForTab(tab);
                return Unit.INSTANCE;
            });
            String title = getString(R.string.template);

            ((BottomNavigationBar) findCachedViewById(ViewIds.bottomNavigationBar)).selectTab(title);
        } else if (canvasType == canvasTypes.getLayout()) {
            ((BottomNavigationBar) findCachedViewById(ViewIds.bottomNavigationBar)).setTabs(viewModel.getFullTabs(), (tab, index) -> {
                showPanelForTab(tab);
                return Unit.INSTANCE;
            });
            String title = getString(R.string.layout);

            ((BottomNavigationBar) findCachedViewById(ViewIds.bottomNavigationBar)).selectTab(title);

        } else if (canvasType == canvasTypes.getTemplate()) {
            ((BottomNavigationBar) findCachedViewById(ViewIds.bottomNavigationBar)).setTabs(viewModel.getCompactTabs(), (tab, index) -> {
                showPanelForTab(tab);
                return Unit.INSTANCE;
            });
            String title = getString(R.string.template);

            ((BottomNavigationBar) findCachedViewById(ViewIds.bottomNavigationBar)).selectTab(title);
        }
    }

    /**
     * Starts the template layout on the canvas with the current edit photos. onTemplateApplied
     * calls it directly after storing the template in the view model.
     */
    @Override
    public void showTemplate(TemplateInfo templateModel) {
        ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).startTemplatePuzzle(templateModel, viewModel.getEditPhotos());
    }

    /**
     * Has no body, so the ready notification changes nothing on this screen.
     */
    @Override
    public void onReady() {
    }

    /**
     * In template mode the template is swapped in place. Any other mode starts a fresh
     * template-mode editor carrying the same photos, photo limit and arguments, and this activity is
     * not finished here.
     */
    @Override
    public void onTemplateApplied(TemplateInfo template) {
        // Reached from the template panel. In template mode the chosen template is recorded with
        // setCurrent before it is drawn.
        if (viewModel.getCanvasType() == Constants.CanvasType.Companion.getTemplate()) {
            viewModel.setCurrent(template);
            showTemplate(template);
        } else {
            Companion.startWithTemplate(
                this,
                viewModel.getEditPhotos(),
                template.getId(),
                viewModel.getMaxPhotoCount(),
                viewModel.getArguments()
            );
        }
    }

    /**
     * This override and the four after it forward to the PuzzleEditView defaults and add no
     * behaviour of their own.
     */
    @Override
    public void showContent() {
        PuzzleEditView.super.showContent();
    }

    @Override
    public void showEmptyView() {
        PuzzleEditView.super.showEmptyView();
    }

    @Override
    public void showErrorView() {
        PuzzleEditView.super.showErrorView();
    }

    @Override
    public void onToast(String message) {
        PuzzleEditView.super.onToast(message);
    }

    @Override
    public void onError(Exception exception) {
        PuzzleEditView.super.onError(exception);
    }

    /**
     * The null check covers a dismiss request that arrives before any loading dialog has been
     * created.
     */
    @Override
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * DialogFactory builds the dialog with the given message, and the reference is kept so
     * dismissDialog can close it.
     */
    @Override
    public void showLoading(String message) {
        loadingDialog = DialogFactory.INSTANCE.createLoadingDialog(this, message);
    }

    /**
     * The preview receives canvas type, photo limit and arguments so it can carry the same launch
     * state onward.
     */
    @Override
    public void onImageSaved(String filePath) {
        PreviewSavedImageActivity.Companion.start(
            this,
            filePath,
            viewModel.getCanvasType(),
            viewModel.getMaxPhotoCount(),
            viewModel.getArguments()
        );
    }

    /**
     * Has no body; a confirm from the filter panel leaves the canvas and panels as they are.
     */
    @Override
    public void onConfirm() {
    }

    /**
     * The filter panel's reset callback opens the Flutter filter picker rather than clearing
     * anything. onClear is the path that removes filters from the canvas.
     */
    @Override
    public void onReset() {
        openFilterEngine();
    }

    /**
     * The template panel's back callback opens the Flutter template picker, and the template
     * chosen there comes back through onMethodCall.
     */
    @Override
    public void onBack() {
        openTemplateEngine();
    }

    /**
     * Hides the intensity bar first, then removes the filters from the canvas through
     * clearFilters.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClear() {
        ((PhotoFilterBar) findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.INVISIBLE);
        ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).clearFilters();
    }

    /**
     * Builds every panel and sheet. It reads the canvas type and photos from viewModel, so
     * initViews must come first. layoutFragment and borderFragment are created only in layout mode
     * and stay null in the other modes.
     */
    public final void initFragments() {
        // Helper: pick photos from gallery
        Function0<Unit> pickPhotos = new Function0<Unit>() {
            // Used by the sticker sheet's add button. It opens the photo picker with 9 as the
            // count argument (the replace pick passes 1) and adds each selected item to the canvas
            // in the order returned. A null item list adds nothing.
            @Override
            public Unit invoke() {
                PhotoPicker.INSTANCE.pick(
                    PuzzleEditorActivity.this,
                    9,
                    false,
                    null,
                    new Function1<PhotoPicker.Result, Unit>() {
                        @Override
                        public Unit invoke(PhotoPicker.Result result) {
                            Iterable<MediaItem> items = result.getSelectedItems();
                            if (items != null) {
                                for (MediaItem item : items) {
                                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).addPhoto(item.path);
                                }
                            }
                            return Unit.INSTANCE;
                        }
                    }
                );
                return Unit.INSTANCE;
            }
        };

        // The sticker sheet's slider callbacks fire in the order changing, changed, stop. The
        // first starts an edit on the selected canvas item, each changed value sets the sticker
        // opacity, and stop ends the edit. Confirm opens the Flutter sticker picker. The brand
        // from a material type 1 launch is preselected.
        StickerSheetFragment.Builder stickerBuilder = new StickerSheetFragment.Builder()
            .withDefaultBrandId(getStickerMaterialId())
            .withFullScreen()
            .withStickerCallback(new Function1<StickerItem, Unit>() {
                @Override
                public Unit invoke(StickerItem it) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).addSticker(it);
                    // Resets the sheet's opacity slider to 1.0 after each sticker is added, so the
                    // slider does not keep the previous sticker's value.
                    stickerFragment.updateProgress(1.0f);
                    return Unit.INSTANCE;
                }
            })
            .withChangingCallback(new Function1<Float, Unit>() {
                @Override
                public Unit invoke(Float f) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).startEditingSelected();
                    return Unit.INSTANCE;
                }
            })
            .withChangedCallback(new Function1<Float, Unit>() {
                @Override
                public Unit invoke(Float f) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).setStickerOpacity(f);
                    return Unit.INSTANCE;
                }
            })
            .withStopCallback(new Function1<Float, Unit>() {
                @Override
                public Unit invoke(Float f) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).endEditingSelected();
                    return Unit.INSTANCE;
                }
            })
            .withConfirmCallback(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    openStickerEngine();
                    return Unit.INSTANCE;
                }
            })
            .withAddCallback(pickPhotos);
        // The sheet is shown into its container inside stickerBottomSheet. The returned fragment
        // is kept so the selection handlers and the sticker button can show, dismiss or update it
        // later.
        stickerFragment = stickerBuilder.show(
            getSupportFragmentManager(),
            R.id.llStickerFragmentContainer,
            (LinearLayout) findCachedViewById(ViewIds.stickerBottomSheet)
        );

        // Text builder
        CustomTextSheet.Builder textBuilder = new CustomTextSheet.Builder()
            .setOnClose(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    showTextEditor();
                    return Unit.INSTANCE;
                }
            })
            .setOnFontSelected(new Function1<FontSpec, Unit>() {
                @Override
                public Unit invoke(FontSpec font) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).applyTextFont(font);
                    return Unit.INSTANCE;
                }
            })
            .setOnColorSelected(new Function1<ColorItem, Unit>() {
                @Override
                public Unit invoke(ColorItem colorBean) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).applyTextColor(colorBean);
                    return Unit.INSTANCE;
                }
            })
            .setOnShow(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).startEditingSelected();
                    return Unit.INSTANCE;
                }
            })
            .setOnHide(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).endEditingSelected();
                    return Unit.INSTANCE;
                }
            })
            .setOnAlphaChanged(new Function1<Float, Unit>() {
                @Override
                public Unit invoke(Float alpha) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).setTextAlpha(alpha);
                    return Unit.INSTANCE;
                }
            })
            .setOnSpacingChanged(new Function1<Float, Unit>() {
                @Override
                public Unit invoke(Float spacing) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).applyTextSpacing(spacing);
                    return Unit.INSTANCE;
                }
            })
            .setOnAlignChanged(new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer align) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).setTextAlign(align);
                    return Unit.INSTANCE;
                }
            })
            .setOnStyleChanged(new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer style) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).setTextStyle(style);
                    return Unit.INSTANCE;
                }
            });
        // Showing and hiding the text sheet bracket an edit on the selected canvas item, in the
        // same way the sticker slider does. Font, colour, alpha, spacing, alignment and style
        // changes go straight to the selected text. Closing the sheet calls showTextEditor, which
        // returns focus and the keyboard to the text field.
        customTextFragment = textBuilder.build(
            getSupportFragmentManager(),
            R.id.llTextFragmentContainer,
            (LinearLayout) findCachedViewById(ViewIds.textBottomSheet)
        );

        // Background builder
        BackgroundSheetFragment.Builder backgroundBuilder = new BackgroundSheetFragment.Builder()
            .setRatioCallback(new Function1<AspectRatio, Unit>() {
                @Override
                public Unit invoke(AspectRatio ratio) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).changeBackgroundRatio(ratio);
                    return Unit.INSTANCE;
                }
            })
            .setBackgroundCallback(new Function1<BackgroundItem, Unit>() {
                @Override
                public Unit invoke(BackgroundItem it) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).applyBackground(it);
                    return Unit.INSTANCE;
                }
            })
            .setColorCallback(new Function1<ColorItem, Unit>() {
                @Override
                public Unit invoke(ColorItem it) {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).applyBackgroundColor(it);
                    return Unit.INSTANCE;
                }
            })
            .setResetCallback(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).removeBackground();
                    return Unit.INSTANCE;
                }
            });
        // In photo mode the background sheet is built with restrictToColor. Layout and template
        // modes use the unrestricted builder.
        BackgroundSheetFragment.Builder targetBuilder = viewModel.getCanvasType() == Constants.CanvasType.Companion.getPhoto()
            ? backgroundBuilder.restrictToColor()
            : backgroundBuilder;
        bottomSheetBackgroundFragment = targetBuilder.show(
            getSupportFragmentManager(),
            R.id.llBackgroundFragmentContainer,
            (LinearLayout) findCachedViewById(ViewIds.backgroundBottomSheet)
        );

        // The layout picker receives the edit photo count. Its ratio choices are turned into a
        // number with calculateRatio before they reach the canvas.
        if (viewModel.getCanvasType() == Constants.CanvasType.Companion.getLayout()) {
            // Layout picker
            LayoutPickerFragment.Builder layoutBuilder = new LayoutPickerFragment.Builder()
                .setPhotoCount(viewModel.getEditPhotos().size())
                .setRatioCallback(new Function1<AspectRatio, Unit>() {
                    @Override
                    public Unit invoke(AspectRatio it) {
                        ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).changeLayoutPuzzleRatio(it.calculateRatio(PuzzleEditorActivity.this));
                        return Unit.INSTANCE;
                    }
                })
                .setLayoutCallback(new Function1<LayoutListDto.LayoutInfoDto, Unit>() {
                    @Override
                    public Unit invoke(LayoutListDto.LayoutInfoDto it) {
                        ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).updateLayoutList(assignEditPhotos(it.getLayoutList()));
                        return Unit.INSTANCE;
                    }
                })
                .setListCallback(new Function1<List<LayoutListDto.LayoutInfoDto>, Unit>() {
                    @Override
                    public Unit invoke(List<LayoutListDto.LayoutInfoDto> it) {
                        // The first layout in the loaded list starts the canvas at ratio 1.0, with
                        // its slots filled by assignEditPhotos; an empty list leaves the canvas
                        // unstarted. Later picks go through the layout callback, which calls
                        // updateLayoutList instead of startLayoutPuzzle.
                        if (!it.isEmpty()) {
                            ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).startLayoutPuzzle(
                                1.0f,
                                assignEditPhotos(it.get(0).getLayoutList())
                            );
                        }
                        return Unit.INSTANCE;
                    }
                });
            layoutFragment = layoutBuilder
                .show(getSupportFragmentManager(), R.id.flLayoutContainer);
            // Border fragment
            BorderFragment.Builder borderBuilder = new BorderFragment.Builder()
                .setListener(new BorderFragment.Listener() {
                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar, BorderFragment.Seekbar.SeekbarType seekbarType) {
                    }

                    // Border values are applied live while the slider moves. Start and stop events
                    // are ignored, and a null progress event changes nothing.
                    @Override
                    public void onSeeking(SeekParams seekParams, BorderFragment.Seekbar.SeekbarType seekbarType) {
                        if (seekParams != null) {
                            // The slider type picks the target: OuterBorder sets the outer border,
                            // InnerBorder sets the inner border, and any other type falls to the
                            // default branch and sets the corner radius.
                            switch (seekbarType) {
                                case OuterBorder:
                                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor))
                                        .applyOuterBorder(seekParams.progress);
                                    break;
                                case InnerBorder:
                                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor))
                                        .applyInnerBorder(seekParams.progress);
                                    break;
                                default:
                                    ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor))
                                        .applyRadius(seekParams.progress);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar, BorderFragment.Seekbar.SeekbarType seekbarType) {
                    }
                })
                .setContainerId(R.id.flBorderContainer);
            borderFragment = borderBuilder.show(getSupportFragmentManager());
        }

        // Background color fragment
        BackgroundPicker.Builder colorBuilder = new BackgroundPicker.Builder()
                    .setContainerId(R.id.flBackgroundContainer)
                    .enableColorTab()
                    .setOnColorSelected(new Function1<ColorItem, Unit>() {
            @Override
            public Unit invoke(ColorItem it) {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).applyBackgroundColor(it);
                return Unit.INSTANCE;
            }
        })
            .setOnTextureSelected(new Function1<BackgroundItem, Unit>() {
            @Override
            public Unit invoke(BackgroundItem it) {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).applyBackground(it);
                return Unit.INSTANCE;
            }
        }).setOnClose(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).removeBackground();
                return Unit.INSTANCE;
            }
        });
        // This picker is hosted in flBackgroundContainer, and closing it removes the canvas
        // background. The sheet built above removes the background through its reset callback
        // instead.
        backgroundColorFragment = colorBuilder.show(getSupportFragmentManager());

        // Filter fragment
        filterFragment = new FilterFragment.Builder().setDefaultFilter(getFilterMaterialId()).build();
        // The filter and template panels are added with plain fragment transactions rather than a
        // builder's show. The filter panel starts on the filter id from a type 2 material launch.
        FragmentTransaction filterTransaction = getSupportFragmentManager().beginTransaction();
        filterTransaction.add(R.id.flFilterContainer, filterFragment);
        filterTransaction.commit();

        // Template fragment
        TemplateFragment.Builder templateBuilder = new TemplateFragment.Builder();
        // The template panel is given the edit photo count when it is built; photos added to the
        // canvas afterwards are not passed to it here.
        templateFragment = templateBuilder.setPhotoCount(viewModel.getEditPhotos().size()).build();
        FragmentTransaction templateTransaction = getSupportFragmentManager().beginTransaction();
        templateTransaction.add(R.id.flTemplateContainer, templateFragment);
        templateTransaction.commit();
    }

    /**
     * Receives a filter picked in the filter panel and applies it through applyFilter, which also
     * resets the intensity bar.
     */
    @Override
    public void onFilterChanged(Filter filter) {
        applyFilter(filter);
        ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).setFilter(filter);
    }

    /**
     * Shows the bar at 100, the top of the 0 to 100 range that onStopSeeking divides by 100, so a
     * newly applied filter is shown at full strength.
     */
    public final void applyFilter(Filter filter) {
        ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).setFilter(filter);
        ((PhotoFilterBar) findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.VISIBLE);
        ((PhotoFilterBar) findCachedViewById(ViewIds.photoFilterBar)).setProgress(100.0F);
    }

    /**
     * Wires the screen's event sources. Canvas selection decides which sheet is visible, and the
     * filter bar drives intensity and a before-and-after preview. The toolbar drives back, undo,
     * redo and save; the text field feeds the selected text widget; and a global layout listener
     * tracks the soft keyboard. The callbacks read the fragment fields, so initFragments must run
     * before the first event.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public void initObservers() {
        PuzzleEditorView puzzleEditor = ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor));
        puzzleEditor.registerEditorListener(new EditorListener() {
            @Override
            public void onViewRemoved(EditableView view) {
            }

            @Override
            public void onViewSelected(EditableView view) {
                // At most one sheet is kept open for the selected item's type. A sticker opens the
                // sticker sheet with its own opacity, text opens the text sheet filled from its
                // model, and photo items close all three sheets. The instanceof checks run in
                // order, so a view matching several types is handled by the first branch that
                // matches.
                if (view instanceof StickerView) {
                    PuzzleEditorActivity.this.customTextFragment.hideSheet();
                    PuzzleEditorActivity.this.bottomSheetBackgroundFragment.hide();
                    PuzzleEditorActivity.this.resetFilterPanelState();
                    PuzzleEditorActivity.this.stickerFragment.showSheet(false);
                    PuzzleEditorActivity.this.stickerFragment.updateProgress(((StickerView) view).getStickerAlpha());
                } else if (view instanceof TextWidgetView) {
                    PuzzleEditorActivity.this.stickerFragment.dismissSheet();
                    PuzzleEditorActivity.this.bottomSheetBackgroundFragment.hide();
                    PuzzleEditorActivity.this.resetFilterPanelState();
                    final TextModel textModel = ((TextWidgetView) view).getTextModel();
                    // The text sheet is loaded with the selected text's font file, colour,
                    // spacing, alpha, orientation and alignment before it is shown. The stored
                    // colour string must be in a format Color.parseColor accepts, or that call
                    // throws IllegalArgumentException.
                    PuzzleEditorActivity.this.customTextFragment.applyEditorState(new File(textModel.getFontFilePath()),
                            Color.parseColor(textModel.getTextColor()),
                            textModel.getLetterSpacing(),
                            textModel.getAlpha(),
                            textModel.getOrientation(),
                            textModel.getTextAlign()
                    );
                    PuzzleEditorActivity.this.customTextFragment.show();
                } else if (view instanceof PhotoFrameView) {
                    PuzzleEditorActivity.this.stickerFragment.dismissSheet();
                    PuzzleEditorActivity.this.customTextFragment.hideSheet();
                    PuzzleEditorActivity.this.bottomSheetBackgroundFragment.hide();
                    // For a frame with a filter, the filter highlight follows the frame. The bar
                    // appears only while the filter tab is selected, and the early returns skip
                    // resetFilterPanelState.
                    if (((PhotoFrameView) view).hasFilter()) {
                        // The frame's full uri serves as the filter id to highlight. Its frame
                        // scale is multiplied by 100 for the bar, so a scale of 0.6 shows as 60.
                        // On any tab other than photo filter, the method returns after the
                        // highlight.
                        PhotoFrameModel photoFrameModel = ((PhotoFrameView) view).getWidgetModel();
                        PuzzleEditorActivity.this.filterFragment.scrollToFilter(photoFrameModel.getFullUri());
                        if (!((BottomNavigationBar) PuzzleEditorActivity.this.findCachedViewById(ViewIds.bottomNavigationBar)).getSelectedTab().getTitle()
                                .equals(PuzzleEditorActivity.this.getString(R.string.photo_filter))) {
                            return;
                        }
                        ((PhotoFilterBar) PuzzleEditorActivity.this.findCachedViewById(ViewIds.photoFilterBar)).setProgress(photoFrameModel.getFrameScale() * 100);
                        ((PhotoFilterBar) PuzzleEditorActivity.this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.VISIBLE);
                        return;
                    }
                } else if (view instanceof FlippableView) {
                    PuzzleEditorActivity.this.stickerFragment.dismissSheet();
                    PuzzleEditorActivity.this.customTextFragment.hideSheet();
                    PuzzleEditorActivity.this.bottomSheetBackgroundFragment.hide();
                    if (((FlippableView) view).hasImage()) {
                        // A flippable view that has an image but no layout model returns here and
                        // leaves the filter panel as it was. Otherwise its filter id is
                        // highlighted and, on the filter tab, its stored intensity is shown; for
                        // example, 0.75 becomes 75.
                        Widget widget = ((FlippableView) view).getLayoutModel();
                        if (widget == null) {
                            return;
                        }
                        PuzzleEditorActivity.this.filterFragment.scrollToFilter(widget.getFilterId());
                        if (!((BottomNavigationBar) PuzzleEditorActivity.this.findCachedViewById(ViewIds.bottomNavigationBar)).getSelectedTab().getTitle()
                                .equals(PuzzleEditorActivity.this.getString(R.string.photo_filter))) {
                            return;
                        }
                        ((PhotoFilterBar) PuzzleEditorActivity.this.findCachedViewById(ViewIds.photoFilterBar)).setProgress(widget.getFilterIntensity() * 100);
                        ((PhotoFilterBar) PuzzleEditorActivity.this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    // Any other editable type closes the three sheets and then falls through to
                    // the filter panel reset below.
                    PuzzleEditorActivity.this.stickerFragment.dismissSheet();
                    PuzzleEditorActivity.this.customTextFragment.hideSheet();
                    PuzzleEditorActivity.this.bottomSheetBackgroundFragment.hide();
                }
                // Reached by stickers, text, frames without a filter, flippable views without an
                // image and the fallback branch. It hides the intensity bar and clears the
                // highlighted filter.
                PuzzleEditorActivity.this.resetFilterPanelState();
            }

            // Switches the bottom bar to the filter tab first, so the replayed selection finds
            // that tab selected and shows the intensity bar for a filtered item.
            @Override
            public void onFilterRequested(EditableView view) {
                ((BottomNavigationBar) PuzzleEditorActivity.this.findCachedViewById(ViewIds.bottomNavigationBar)).selectTab(PuzzleEditorActivity.this.getString(R.string.photo_filter));
                onViewSelected(view);
            }

            // Clearing the selection closes the sticker, text and background sheets and resets the
            // filter panel together.
            @Override
            public void onSelectionCleared(EditableView view) {
                PuzzleEditorActivity.this.resetFilterPanelState();
                PuzzleEditorActivity.this.stickerFragment.dismissSheet();
                PuzzleEditorActivity.this.customTextFragment.hideSheet();
                PuzzleEditorActivity.this.bottomSheetBackgroundFragment.hide();
            }

            // The view argument is not used. The result goes to SelectedPhotosCallback, which
            // reaches the canvas through this activity, and 1 is passed as the pick count.
            @Override
            public void onReplacePhoto(EditableView view) {
                // Helper: pick photos from gallery
                PhotoPicker.INSTANCE.pick(
                    PuzzleEditorActivity.this,
                    1,
                    false,
                    null,
                    new SelectedPhotosCallback(PuzzleEditorActivity.this)
                );
            }

            @Override
            public void onViewDoubleTapped(EditableView view) {
                if (view instanceof TextWidgetView) {
                    PuzzleEditorActivity.this.showTextEditor();
                }

            }

            // The default handler runs first. The toolbar's undo and redo buttons are then enabled
            // to match the two history flags.
            @Override
            public void onUndoStateChanged(boolean canUndo, boolean canRedo) {
                EditorListener.super.onUndoStateChanged(canUndo, canRedo);
                ((EditPanelToolbar) findCachedViewById(ViewIds.editPanelToolbar)).setUndoRedoEnabled(canUndo, canRedo);
            }
        });
        ((PhotoFilterBar) findCachedViewById(ViewIds.photoFilterBar)).setEventListener(new PhotoFilterBar.FilterListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar) {
                PhotoFilterBar.FilterListener.super.onProgressChanged(seekBar);
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                PhotoFilterBar.FilterListener.super.onSeeking(seekParams);
            }

            @Override
            public void onStopSeeking(IndicatorSeekBar seekBar) {
                // The bar's 0 to 100 progress becomes a 0 to 1 intensity; for example, 45 gives
                // 0.45. The value is applied only when the thumb is released, so dragging alone
                // does not refilter the canvas.
                float filterIntensity = seekBar.getProgressFloat() / 100.0F;
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).setFilterIntensity(filterIntensity);
            }

            // Touch down and touch up switch the canvas between its unfiltered and filtered
            // images, which gives a hold-to-compare preview.
            @Override
            public void onTouchDown() {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).showSourceImages();
            }

            @Override
            public void onTouchUp() {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).showFilteredImages();
            }
        });
        ((CatButton) findCachedViewById(ViewIds.catButtonAddSticker)).setOnClickListener(view -> {
            // Before the sticker sheet opens, its opacity slider is synced to the selected
            // sticker, or set to 1.0 when no sticker is selected. The sheet is opened with true
            // here, while the sticker tab opens it with false.
            StickerView selectedSticker = ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).getCurrentSelectedStickerView();
            float alpha = selectedSticker != null ? selectedSticker.getStickerAlpha() : 1.0F;
            stickerFragment.updateProgress(alpha);
            stickerFragment.showSheet(true);
        });
        ((CatButton) findCachedViewById(ViewIds.catButtonAddText)).setOnClickListener(view -> openTextInput());
        ((CatButton) findCachedViewById(ViewIds.catButtonBackground)).setOnClickListener(view -> bottomSheetBackgroundFragment.show());

        // Maps toolbar event codes: 0 goes back, 1 undoes and 2 redoes. Any other code, including
        // an unexpected one, saves the canvas through the presenter.
        Function2<View, Integer, Unit> clickAction = new Function2<View, Integer, Unit>() {
            @Override
            public Unit invoke(View view, Integer type) {
                switch (type) {
                    case 0:
                        PuzzleEditorActivity.this.onBackPressed();
                        break;
                    case 1:
                        ((PuzzleEditorView) PuzzleEditorActivity.this.findCachedViewById(ViewIds.puzzleEditor)).undo();
                        break;
                    case 2:
                        ((PuzzleEditorView) PuzzleEditorActivity.this.findCachedViewById(ViewIds.puzzleEditor)).redo();
                        break;
                    default:
                        PuzzleEditPresenter presenter = PuzzleEditorActivity.this.getPresenter();
                        PuzzleEditorView editor = (PuzzleEditorView) PuzzleEditorActivity.this.findCachedViewById(ViewIds.puzzleEditor);
                        presenter.save(editor);
                }

                return Unit.INSTANCE;
            }
        };
        ((EditPanelToolbar) this.findCachedViewById(ViewIds.editPanelToolbar)).setOnEventListener(clickAction);
        ((ImageView) this.findCachedViewById(ViewIds.keyboardDoneButton)).setOnClickListener(view -> hideKeyboard());
        ((EditText) this.findCachedViewById(ViewIds.editText)).addTextChangedListener(new TextWatcherAdapter() {
            // The three text watcher steps are forwarded to the canvas in the order the EditText
            // fires them, so the selected text widget mirrors the field's edits.
            @Override
            public void afterTextChanged(Editable s) {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).onAfterTextChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).onBeforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).updateText(s, start, before, count);
            }
        });
        // Shows the input panel above the soft keyboard while the visible window height is reduced
        ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = () -> {
            // Example: the first pass records 2000 px. When the keyboard leaves 1200 px visible,
            // the input panel is shown with 800 px of bottom padding. When the height returns to
            // 2000, the panel is hidden and its padding removed. The baseline is set once, while
            // it is still zero.
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            int lastHeight = lastWindowHeight;
            if (lastHeight == 0) {
                lastWindowHeight = height;
            } else if (lastHeight != height) {
                ((RelativeLayout) findCachedViewById(ViewIds.inputPanel)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findCachedViewById(ViewIds.inputPanel)).setPadding(0, 0, 0, lastHeight - height);
            } else {
                ((RelativeLayout) findCachedViewById(ViewIds.inputPanel)).setVisibility(View.GONE);
                ((RelativeLayout) findCachedViewById(ViewIds.inputPanel)).setPadding(0, 0, 0, 0);
            }
        };
        // Registered on the decor view's tree observer, so the listener runs on each global layout
        // of the window, not only on focus changes.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Gives the bottom panel a white background with only its top corners rounded, and gives the
     * text input its own rounded background. The dp helper converts density-independent units to
     * pixels first.
     */
    public final void applyRoundedBackgrounds() {
        View bottomContainer = findCachedViewById(ViewIds.bottomContainer);
        GradientDrawable panelDrawable = new GradientDrawable();

        float top = DensityUtil.INSTANCE.dp(20);
        // GradientDrawable takes x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners in that order. The first four values therefore round the top
        // corners, and the zeros keep the bottom square.
        float[] radii = {top, top, top, top, 0f, 0f, 0f, 0f};
        panelDrawable.setCornerRadii(radii);
        panelDrawable.setColor(ColorUtil.INSTANCE.getColor(this, R.color.white));
        bottomContainer.setBackground(panelDrawable);

        EditText editInput = (EditText) findCachedViewById(ViewIds.editText);
        editInput.setBackground(
            GradientUtils.INSTANCE.createRoundedDrawable(
                ColorUtil.INSTANCE.getColor(this, R.color.editTextBg),
                DensityUtil.INSTANCE.dp(10)
            )
        );
    }

    /**
     * Stores the tab in the view model, then shows the panel or sheet for that tab and hides the
     * others. A title that matches none of the known strings only updates the view model. The
     * sticker and background tabs return early and set the floating buttons themselves. The other
     * tabs reach the end, which hides the sticker, mirror and background buttons.
     */
    public final void showPanelForTab(BottomNavigationBar.TabItem item) {
        viewModel.setSelectedTab(item);
        String title = item.getTitle();

        if (title.equals(getString(R.string.template))) {
            ((FrameLayout) this.findCachedViewById(ViewIds.templatePanel)).setVisibility(View.VISIBLE);
            ((FrameLayout) this.findCachedViewById(ViewIds.layoutPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.borderPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.filterPanel)).setVisibility(View.GONE);
            ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.INVISIBLE);
            ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.GONE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.GONE);
        } else if (title.equals(getString(R.string.layout))) {
            ((FrameLayout) this.findCachedViewById(ViewIds.templatePanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.layoutPanel)).setVisibility(View.VISIBLE);
            ((FrameLayout) this.findCachedViewById(ViewIds.borderPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.filterPanel)).setVisibility(View.GONE);
            ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.INVISIBLE);
            ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.GONE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.GONE);
        } else if (title.equals(getString(R.string.border))) {
            ((FrameLayout) this.findCachedViewById(ViewIds.templatePanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.layoutPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.borderPanel)).setVisibility(View.VISIBLE);
            ((FrameLayout) this.findCachedViewById(ViewIds.filterPanel)).setVisibility(View.GONE);
            ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.INVISIBLE);
            ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.GONE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.GONE);
        } else if (title.equals(getString(R.string.photo_filter))) {
            ((FrameLayout) this.findCachedViewById(ViewIds.templatePanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.layoutPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.borderPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.filterPanel)).setVisibility(View.VISIBLE);
            // With the filter tab, the intensity bar appears only when the image being edited has
            // a source path. Otherwise the bar stays INVISIBLE and keeps its space.
            boolean visible = false;
            PuzzleImageView currEditImage = ((PuzzleEditorView) this.findCachedViewById(ViewIds.puzzleEditor)).getCurrEditImage();
            if (currEditImage != null && currEditImage.hasSourcePath()) {
                visible = true;
            }

            View view = this.findCachedViewById(ViewIds.photoFilterBar);
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.GONE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.GONE);
        } else if (title.equals(getString(R.string.text))) {
            ((FrameLayout) this.findCachedViewById(ViewIds.templatePanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.layoutPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.borderPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.filterPanel)).setVisibility(View.GONE);
            ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.INVISIBLE);
            ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.GONE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.VISIBLE);
        } else if (title.equals(getString(R.string.sticker))) {
            ((FrameLayout) this.findCachedViewById(ViewIds.templatePanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.layoutPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.borderPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.filterPanel)).setVisibility(View.GONE);
            ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.GONE);
            ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.INVISIBLE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.GONE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonAddSticker)).setVisibility(View.VISIBLE);
            ((CatButton) this.findCachedViewById(ViewIds.catMirrorHorizontally)).setVisibility(View.GONE);
            ((CatButton) this.findCachedViewById(ViewIds.catButtonBackground)).setVisibility(View.GONE);
            // Opens the sticker sheet with false, unlike the sticker button, which passes true.
            this.stickerFragment.showSheet(false);
            return;
        } else {
            // Layout mode shows the inline background panel. Every other mode shows the background
            // button and opens the background bottom sheet instead.
            if (title.equals(getString(R.string.background))) {
                ((FrameLayout) this.findCachedViewById(ViewIds.templatePanel)).setVisibility(View.GONE);
                ((FrameLayout) this.findCachedViewById(ViewIds.layoutPanel)).setVisibility(View.GONE);
                ((FrameLayout) this.findCachedViewById(ViewIds.borderPanel)).setVisibility(View.GONE);
                ((FrameLayout) this.findCachedViewById(ViewIds.filterPanel)).setVisibility(View.GONE);
                ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.INVISIBLE);
                ((CatButton) this.findCachedViewById(ViewIds.catButtonAddText)).setVisibility(View.GONE);
                ((CatButton) this.findCachedViewById(ViewIds.catButtonAddSticker)).setVisibility(View.GONE);
                ((CatButton) this.findCachedViewById(ViewIds.catMirrorHorizontally)).setVisibility(View.GONE);
                if (this.viewModel.getCanvasType() == Constants.CanvasType.Companion.getLayout()) {
                    ((CatButton) this.findCachedViewById(ViewIds.catButtonBackground)).setVisibility(View.GONE);
                    ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.VISIBLE);
                    return;
                }
                ((CatButton) this.findCachedViewById(ViewIds.catButtonBackground)).setVisibility(View.VISIBLE);
                ((FrameLayout) this.findCachedViewById(ViewIds.backgroundPanel)).setVisibility(View.GONE);
                this.bottomSheetBackgroundFragment.show();
            }
            // Returning here skips the trailing button resets, so the background branch's own
            // button settings stay in effect.
            return;
        }
        ((CatButton) this.findCachedViewById(ViewIds.catButtonAddSticker)).setVisibility(View.GONE);
        ((CatButton) this.findCachedViewById(ViewIds.catMirrorHorizontally)).setVisibility(View.GONE);
        ((CatButton) this.findCachedViewById(ViewIds.catButtonBackground)).setVisibility(View.GONE);
    }

    /**
     * Focuses the text field. If a text widget is selected, it fills the field with that widget's
     * typeface and text and moves the cursor to the end; with none selected, the field keeps its
     * current contents.
     */
    public final void showTextEditor() {
        EditText editText = (EditText) findCachedViewById(ViewIds.editText);
        editText.requestFocus();
        // The keyboard request is posted, so it runs on a later pass of the main message queue,
        // after requestFocus has been handled.
        editText.post(() -> {
            EditText input = (EditText) findCachedViewById(ViewIds.editText);
            KeyboardUtils.showKeyboard(this, input);
        });
        final TextWidgetView selectedTextView = ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).getCurrSelectedTextView();
        if (selectedTextView != null) {
            TextModel model = selectedTextView.getTextModel();
            ((EditText) this.findCachedViewById(ViewIds.editText)).setTypeface(model.loadTypeface());
            EditTextUtil.INSTANCE.setTextSafely(editText, model.getText());
            EditTextUtil.INSTANCE.moveCursorToEnd(editText);
        }

    }

    /**
     * Adds a new text widget whose initial text is the hint string, then opens the text sheet.
     */
    public final void openTextInput() {
        ((PuzzleEditorView) findCachedViewById(ViewIds.puzzleEditor)).addText(getString(R.string.text_input_hint));
        this.customTextFragment.show();
    }

    public final void openFilterEngine() {
        launchFlutterEngine("filter_engine");
    }

    public final void openStickerEngine() {
        launchFlutterEngine("sticker_engine");
    }

    public final void openTemplateEngine() {
        launchFlutterEngine("template_engine");
    }

    /**
     * route names both the cached engine and the FlutterActivity to start. When the cache holds an
     * engine for route, a method channel on that engine is pointed at this activity, so Dart can
     * send back the user's pick.
     */
    public final void launchFlutterEngine(final String route) {
        FlutterEngineCache engineCache = FlutterEngineCache.getInstance();
        final FlutterEngine engine = engineCache.get(route);
        if (engine != null) {

            new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "com.flutter.puzzle/material.jumpto").setMethodCallHandler(this);

        }

        // Runs whether or not an engine was found above. FlutterActivity.withCachedEngine builds
        // an intent that names the cached engine id.
        this.startActivity(FlutterActivity.withCachedEngine(route).build(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks a view up once and reuses it afterwards. A lookup that finds nothing is not cached: it
     * is repeated on the next call, and null is returned to the caller.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_puzzle_editor;
    }

    /**
     * Creates and attaches the presenter, stores its view model, then copies the intent into that
     * model. readIntentExtras writes into viewModel, so these three steps must stay in this order.
     */
    @Override
    public void initViews() {
        getPresenter().attach(this);
        viewModel = getPresenter().getViewModel();
        readIntentExtras();
    }

    /**
     * Must run after initViews, because nearly every step reads viewModel. initFragments comes
     * before setupBottomBar, so any panel callback fired by tab selection finds stickerFragment
     * and bottomSheetBackgroundFragment already built. The canvas is then started for the mode:
     * photo mode begins photo beauty on the first photo, template mode loads the template by id,
     * and layout mode is started later by the layout picker's list callback.
     */
    @Override
    public void initParams() {
        hideCatButtons();
        applyRoundedBackgrounds();
        initFragments();
        ImmersionBar immersionBar = ImmersionBar.with(this, false);
        immersionBar.titleBar(findCachedViewById(ViewIds.statusBarView));
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarColor(R.color.navigationBar);
        immersionBar.init();
        setupBottomBar();
        int canvasType = this.viewModel.getCanvasType();
        Constants.CanvasType.Companion canvasTypes = Constants.CanvasType.Companion;
        if (canvasType == canvasTypes.getPhoto()) {
            // With no photos, photo mode stops after the bars and panels are set up, and the
            // canvas is not started.
            if (this.viewModel.getEditPhotos().isEmpty()) {
                return;
            }

            final int materialType = getIntent().getIntExtra("KEY_MATERIAL_TYPE", 0);
            // Material type 0 is a plain photo launch and 2 is a filter launch; any other non-zero
            // value is handled as a sticker launch.
            if (materialType != 0) {
                if (materialType != 2) {
                    PuzzleEditorView puzzleEditor = (PuzzleEditorView) this.findCachedViewById(ViewIds.puzzleEditor);
                    puzzleEditor.startPhotoBeauty(this.viewModel.getEditPhotos().get(0), "");
                    // The sticker tab is selected 200 ms after photo beauty starts. If the bar
                    // forwards that selection, showPanelForTab then opens the sticker sheet.
                    puzzleEditor.postDelayed(() -> {
                        BottomNavigationBar bar = (BottomNavigationBar) findCachedViewById(ViewIds.bottomNavigationBar);
                        bar.selectTab(getString(R.string.sticker));
                    }, 200L);
                } else {
                    String filterId = this.getFilterMaterialId();
                    PuzzleEditorView puzzleEditor = (PuzzleEditorView) this.findCachedViewById(ViewIds.puzzleEditor);
                    List<String> photos = CollectionsKt.toList(this.viewModel.getEditPhotos());
                    puzzleEditor.startPhotoBeauty(photos.get(0), filterId);
                    // With a blank filter id, photo beauty starts without a filter and the default
                    // tab stays selected. Otherwise the filter tab is selected and the intensity
                    // bar is shown at 100.
                    if (!StringsKt.isBlank(filterId)) {
                        ((BottomNavigationBar) this.findCachedViewById(ViewIds.bottomNavigationBar)).selectTab(getString(R.string.photo_filter));
                        ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.VISIBLE);
                        ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setProgress(100f);
                    }
                }
            } else {
                PuzzleEditorView puzzleEditor = (PuzzleEditorView) this.findCachedViewById(ViewIds.puzzleEditor);
                final List<String> photos = CollectionsKt.toList(this.viewModel.getEditPhotos());

                puzzleEditor.startPhotoBeauty(photos.get(0), "");
            }
        } else if (canvasType != canvasTypes.getLayout() && canvasType == canvasTypes.getTemplate()) {
            // A missing template id is treated as empty, and a blank id leaves the canvas
            // unstarted.
            String templateId = getIntent().getStringExtra("KEY_TEMPLATE_ID");
            if (templateId == null) {
                templateId = "";
            }
            if (!StringsKt.isBlank(templateId)) {
                getPresenter().loadTemplate(templateId);
            }
        }
    }

    /**
     * Receives picks from the Flutter screens and logs each call. Only nativeCallBackMethod is
     * handled, with its arguments turned into a string. A blank payload, or one with an
     * unrecognised opening, changes nothing beyond the activity finish done first.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;

        Log.i("wk", "onMethodCall-> call.method: " + method + ", call.arguments: " + call.arguments);
        // The app object tracks its current activity. Whichever activity that is at this moment is
        // finished before the payload is parsed.
        Activity activity = App.companion.getApp().getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
        if ("nativeCallBackMethod".equals(method)) {
            String info = call.arguments.toString();
            if (StringsKt.isBlank(info)) {
                info = null;
            }

            JSONObject data;
            if (info != null) {
                try {
                    // Each payload is recognised by its exact opening text, compared
                    // case-sensitively, so the data key must be the first key with no space after
                    // the brace. For example, {"stickerData":{"brandId":"b1"}} selects brand b1 in
                    // the sticker sheet.
                    if (StringsKt.startsWith(info, "{\"templateData\"", false)) {
                        data = new JSONObject(info);
                        String templateId = data.getJSONObject("templateData").getString("templateId");
                        // In template mode the template is loaded in place through the presenter.
                        // In any other mode, a new template-mode editor starts with the current
                        // photos, photo limit and arguments.
                        if (this.viewModel.getCanvasType() == Constants.CanvasType.Companion.getTemplate()) {
                            this.getPresenter().loadTemplate(templateId);
                        } else {
                            Companion.startWithTemplate(
                                this,
                                this.viewModel.getEditPhotos(),
                                templateId,
                                this.viewModel.getMaxPhotoCount(),
                                this.viewModel.getArguments()
                            );
                        }
                    } else if (StringsKt.startsWith(info, "{\"stickerData\"", false)) {
                        data = new JSONObject(info);
                        String brandId = data.getJSONObject("stickerData").getString("brandId");
                        this.stickerFragment.selectBrand(brandId);
                    } else if (StringsKt.startsWith(info, "{\"filterData\"", false)) {
                        data = new JSONObject(info);
                        String filterId = data.getJSONObject("filterData").getString("filterId");
                        // Highlights the id in the panel before the download starts. The intensity
                        // bar is shown at 100 straight away, not after the filter arrives.
                        this.filterFragment.scrollToFilter(filterId);
                        // The panel downloads the filter when it is missing and then applies it
                        // (onFilterChanged), as a tap does.
                        Filter filter = new Filter();
                        filter.setId(filterId);
                        this.filterFragment.downloadFilter(filter);
                        ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setProgress(100f);
                        ((PhotoFilterBar) this.findCachedViewById(ViewIds.photoFilterBar)).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A payload that starts with a known key but is malformed, or lacks the nested
                    // id, makes the JSON parser throw. That exception is then rethrown unchecked
                    // from the channel handler.
                    throw new RuntimeException(e);
                }
            }
        }

    }
}
