/*
 * Drives PuzzleEditorActivity end to end on a 400 × 800 dp screen, against the local server from
 * ServerTestBase. Small helpers write solid-colour PNGs, start the editor in layout, template or
 * photo mode from a plain Activity, and rebuild it from the intent that Activity started. Tests
 * then tap and drag through CanvasHost and switch tabs on the bottom bar. Because loads, downloads
 * and filters finish on other threads, each step waits with waitFor before asserting. Colour
 * checks compare a pixel of the shown photo with the same filter applied locally through
 * FilterUtil.
 */
package com.evrovex.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import app.canvas.BackgroundElement;
import app.canvas.StickerModel;
import app.canvas.Widget;
import app.customtext.CustomTextSheet;
import app.repository.ServerTestBase;
import app.util.FilterUtil;
import app.widget.FloatingActionPanel;

import com.evrovex.AppStartTest;
import com.evrovex.puzzle.ui.activity.PreviewSavedImageActivity;
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;

import constant.Constants;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import model.Filter;
import model.StickerItem;

import puzzle.widget.CanvasHost;
import puzzle.widget.LayoutPuzzleView;
import puzzle.widget.PhotoFrameView;
import puzzle.widget.PuzzleImageView;
import puzzle.widget.StickerView;
import puzzle.widget.TextWidgetView;

/** A phone-sized screen, so that the canvas has room beside its floating menu. */
@Config(qualifiers = "w400dp-h800dp")
@RunWith(RobolectricTestRunner.class)
public class PuzzleEditorActivityTest extends ServerTestBase {

    /**
     * Writes a 60 × 80 solid PNG into the activity's files dir and returns its path; the rotation
     * test depends on these sizes.
     */
    private static String photo(Activity context, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static PuzzleEditorActivity open(Activity context) {
        // Must follow a startWith call on the same context, or getNextStartedActivity returns
        // null.
        return Robolectric.buildActivity(PuzzleEditorActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T child(ViewGroup canvas, Class<T> type) {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (type.isInstance(canvas.getChildAt(i))) return (T) canvas.getChildAt(i);
        }
        return null;
    }

    /** The layout editor on a red and a blue photo, laid out side by side. */
    private static PuzzleEditorActivity layoutEditor() throws Exception {
        // A plain Activity serves as the launcher so the intent startWithPhotos fires can be
        // captured.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(context, "a.png", Color.RED));
        photos.add(photo(context, "b.png", Color.BLUE));
        PuzzleEditorActivity.Companion.startWithPhotos(context, photos, 2, "");
        PuzzleEditorActivity editor = open(context);
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        // The tests work out tap positions from the layout view's size, so it must also be laid
        // out, not just added.
        waitFor(() -> child(canvas, LayoutPuzzleView.class) != null && child(canvas, LayoutPuzzleView.class).getWidth() > 0);
        return editor;
    }

    /** The editor the router opens on a template for one picked green photo. */
    private static PuzzleEditorActivity templateEditor(String templateId) throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(context, "c.png", Color.GREEN));
        PuzzleEditorActivity.Companion.startWithTemplate(context, photos, templateId, 1, "");
        return open(context);
    }

    /** A sticker added to the canvas as the sticker sheet adds it, once it shows. */
    private static StickerView addSticker(PuzzleEditorActivity editor) throws Exception {
        StickerItem item = new StickerItem();
        item.setId("heart");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        // The bitmap is written to the item's own sticker file before the canvas is asked to show
        // it.
        CanvasHost.save(bitmap, item.getStickerFile(editor));
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        // Adding the sticker also selects it, so the selected sticker view is the new one.
        canvas.addSticker(item);
        StickerView sticker = canvas.getCurrentSelectedStickerView();
        // Five children is the readiness check these tests use before touching a sticker.
        waitFor(() -> sticker.getChildCount() == 5);
        return sticker;
    }

    /** Selects the element with a tap and opens its menu with its edit button (top right). */
    private static void openMenu(Activity editor, View element) {
        // The first tap, at the centre, selects the element.
        CanvasHost.tap(editor, element, element.getWidth() / 2f, element.getHeight() / 2f);
        // The second tap lands 4 px inside the top-right corner, where the edit button is.
        CanvasHost.tap(editor, element, element.getWidth() - 4, 4);
    }

    @Test
    public void layoutEditorLaysOutThePhotosSwitchesPanelsByTabAndSavesToThePreview() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(context, "a.png", Color.RED));
        photos.add(photo(context, "b.png", Color.BLUE));
        PuzzleEditorActivity.Companion.startWithPhotos(context, photos, 2, "");
        PuzzleEditorActivity editor = Robolectric.buildActivity(PuzzleEditorActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();

        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        // The layout panel is the one shown at first, while the border panel is hidden.
        waitFor(() -> child(canvas, LayoutPuzzleView.class) != null);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutPanel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.borderPanel).getVisibility());

        BottomNavigationBar tabs = editor.findViewById(R.id.bottomNavigationBar);
        tabs.selectTab(editor.getString(R.string.border));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.borderPanel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutPanel).getVisibility());
        assertEquals(editor.getString(R.string.border), tabs.getSelectedTab().getTitle());

        editor.findViewById(R.id.tvToolbarSave).performClick();
        // Saving finishes off the main thread, so this waits until the preview has been started.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewSavedImageActivity.class.getName(), preview.getComponent().getClassName());
        // The saved image file exists and is not empty.
        assertTrue(new File(preview.getStringExtra("KEY_SAVED_IMAGE_PATH")).length() > 0);
        assertEquals(Constants.CanvasType.Companion.getLayout(), preview.getIntExtra("KEY_FUNC_TYPE", -1));
    }

    @Test
    public void theEditorComesBackWhenTheSystemRecreatesItWithItsSheetsAndLayoutPicker() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(context, "a.png", Color.RED));
        PuzzleEditorActivity.Companion.startWithPhotos(context, photos, 1, "");
        ActivityController<PuzzleEditorActivity> controller = Robolectric.buildActivity(PuzzleEditorActivity.class,
                shadowOf(context).getNextStartedActivity()).setup();
        // recreate() destroys and rebuilds the activity as the system does, so the canvas is
        // looked up on the new instance.
        controller.recreate();
        PuzzleEditorView canvas = controller.get().findViewById(R.id.puzzleEditor);
        waitFor(() -> child(canvas, LayoutPuzzleView.class) != null);
    }

    /** The photo editor the router opens for one picked green photo, once the photo shows. */
    private static PuzzleEditorActivity photoEditor(int materialType, String materialId, String arguments) throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleEditorActivity.Companion.startWithMaterial(context, photo(context, "c.png", Color.GREEN), materialType,
                materialId, 1, arguments);
        PuzzleEditorActivity editor = open(context);
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        // The photo is ready once the edit image's first child is an ImageView.
        waitFor(() -> canvas.getCurrEditImage() != null && canvas.getCurrEditImage().getChildAt(0) instanceof ImageView);
        return editor;
    }

    /** The colour the editor's photo shows. */
    private static int shown(PuzzleEditorActivity editor) {
        PuzzleImageView photo = ((PuzzleEditorView) editor.findViewById(R.id.puzzleEditor)).getCurrEditImage();
        // The photo is a single colour, so the pixel at (5, 5) stands for the whole image.
        return ((BitmapDrawable) ((ImageView) photo.getChildAt(0)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    private static File filterFile(Activity context, String filterId) {
        Filter filter = new Filter();
        filter.setId(filterId);
        return filter.getFilterFile(context);
    }

    /** Green as the downloaded filter turns it at this intensity. */
    private static int green(Activity context, String filterId, float intensity) {
        Bitmap green = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Decodes the downloaded lookup file, so callers must first check that it exists, as the
        // waits below do with &&.
        Bitmap lookup = BitmapFactory.decodeFile(filterFile(context, filterId).getPath());
        return FilterUtil.INSTANCE.applyFilter(green, context, lookup, intensity).getPixel(0, 0);
    }

    /** Shows the text sheet's spacing page (letter spacing and opacity bars). */
    static View spacingPage(CustomTextSheet sheet) throws InterruptedException {
        ((ViewPager2) sheet.requireView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        // The page's fragment may still have no view right after setCurrentItem, so this waits for
        // it.
        waitFor(() -> sheet.fragments.get(2).getView() != null);
        return sheet.fragments.get(2).requireView();
    }

    /** Adds a text from the text tab and shows the text sheet's spacing page. */
    private static View addText(PuzzleEditorActivity editor) throws InterruptedException {
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.text));
        editor.findViewById(R.id.catButtonAddText).performClick();
        // Adding a text opens the editor's text sheet, whose spacing page is returned.
        return spacingPage(editor.customTextFragment);
    }

    @Test
    public void photoEditorOpenedForAFilterNotOnDiskShowsThePhotoAndAppliesTheFilterOnceDownloaded() throws Exception {
        // Type 2 with a filterData argument opens the filter tab; f1 is not on disk yet, so it
        // must be downloaded.
        PuzzleEditorActivity editor = photoEditor(2, "f1", "{\"filterData\":{\"filterId\":\"f1\"}}");
        BottomNavigationBar tabs = editor.findViewById(R.id.bottomNavigationBar);
        assertEquals(editor.getString(R.string.photo_filter), tabs.getSelectedTab().getTitle());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filterPanel).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.photoFilterBar).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutPanel).getVisibility());

        // The exists check comes first because green() decodes the file.
        waitFor(() -> filterFile(editor, "f1").exists() && shown(editor) == green(editor, "f1", 1f));
    }

    @Test
    public void filterChosenOnTheMoreFiltersPageIsDownloadedAndApplied() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.photo_filter));
        editor.findViewById(R.id.flReset).performClick();
        // Picking f2 arrives the way a choice on the more-filters page does: as
        // nativeCallBackMethod on the filter engine's material.jumpto channel.
        FlutterEngineCache.getInstance().get("filter_engine").getDartExecutor().getBinaryMessenger().deliver(
                "com.flutter.puzzle/material.jumpto",
                new MethodCall("nativeCallBackMethod", "{\"filterData\":{\"filterId\":\"f2\"}}"), new AppStartTest.Reply());

        waitFor(() -> filterFile(editor, "f2").exists() && shown(editor) == green(editor, "f2", 1f));
    }

    @Test
    public void aNewFilterKeepsFullIntensityWhenCompareIsReleased() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.photo_filter));
        // Item 0 applies a filter, so the photo stops being plain green.
        tapItem(editor.findViewById(R.id.rvFilters), 0);
        waitFor(() -> shown(editor) != Color.GREEN);
        View intensity = editor.findViewById(R.id.seekbarFilterIntensity);
        // A tap a fifth of the way along the bar lowers the intensity, and dimmed records the
        // resulting colour.
        CanvasHost.tap(editor, intensity, intensity.getWidth() / 5f, 5);
        int dimmed = shown(editor);

        // Item 1 is filter f3, as the final assertion shows.
        tapItem(editor.findViewById(R.id.rvFilters), 1);
        waitFor(() -> shown(editor) != dimmed);
        // Pressing and releasing compare must bring back the new filter at full strength, not the
        // dimmed intensity left over from f1.
        CanvasHost.tap(editor, editor.findViewById(R.id.tvCompareFilter), 5, 5);
        assertEquals(green(editor, "f3", 1f), shown(editor));
    }

    @Test
    public void aNewFilterOnATemplatesPhotoFrameStartsAtFullIntensityToo() throws Exception {
        PuzzleEditorActivity editor = templateEditor("t3");
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        waitFor(() -> child(canvas, PhotoFrameView.class) != null && child(canvas, PhotoFrameView.class).getDrawable() != null);
        PhotoFrameView frame = child(canvas, PhotoFrameView.class);
        CanvasHost.tap(editor, frame, frame.getWidth() / 2f, frame.getHeight() / 2f);
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.photo_filter));
        tapItem(editor.findViewById(R.id.rvFilters), 0);
        // The frame's fullUri is set once the filter has been applied to it.
        waitFor(() -> !frame.getWidgetModel().getFullUri().isEmpty());
        View intensity = editor.findViewById(R.id.seekbarFilterIntensity);
        CanvasHost.tap(editor, intensity, intensity.getWidth() / 5f, 5);
        // The frame's model keeps the bar's value in frameScale, so a tap at a fifth leaves it
        // under 0.5.
        assertTrue(frame.getWidgetModel().getFrameScale() < 0.5f);

        String first = frame.getWidgetModel().getFullUri();
        tapItem(editor.findViewById(R.id.rvFilters), 1);
        waitFor(() -> !frame.getWidgetModel().getFullUri().equals(first));
        // Choosing another filter resets frameScale to exactly 1.
        assertEquals(1f, frame.getWidgetModel().getFrameScale(), 0f);
    }

    @Test
    public void noneClearsThePhotosFilter() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        BottomNavigationBar tabs = editor.findViewById(R.id.bottomNavigationBar);
        tabs.selectTab(editor.getString(R.string.photo_filter));
        tapItem(editor.findViewById(R.id.rvFilters), 0);
        waitFor(() -> shown(editor) != Color.GREEN);

        // Switching away and back rebuilds the filter tab from the photo's state after clearing.
        editor.findViewById(R.id.flClear).performClick();
        tabs.selectTab(editor.getString(R.string.text));
        tabs.selectTab(editor.getString(R.string.photo_filter));
        // With no filter applied, the intensity bar is hidden.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.photoFilterBar).getVisibility());
        // Compare now shows the plain green photo.
        CanvasHost.tap(editor, editor.findViewById(R.id.tvCompareFilter), 5, 5);
        assertEquals(Color.GREEN, shown(editor));
    }

    @Test
    public void spacingBarSetsTheTextsLetterSpacing() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        View spacing = addText(editor);
        ((IndicatorSeekBar) spacing.findViewById(R.id.seekBarSpacing)).setProgress(0.5f);
        TextWidgetView text = ((PuzzleEditorView) editor.findViewById(R.id.puzzleEditor)).getCurrSelectedTextView();
        // A bar value of 0.5 becomes a letter spacing of 0.5 on the selected text's model.
        assertEquals(0.5f, text.getTextModel().getLetterSpacing(), 1e-4f);
    }

    @Test
    public void reselectingATextKeepsAndShowsItsOpacity() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        IndicatorSeekBar alpha = addText(editor).findViewById(R.id.seekBarAlpha);
        alpha.setProgress(0.4f);
        TextWidgetView text = ((PuzzleEditorView) editor.findViewById(R.id.puzzleEditor)).getCurrSelectedTextView();

        // Tapping the text reselects it; both the bar and the view must keep 0.4.
        CanvasHost.tap(editor, text, text.getWidth() / 2f, text.getHeight() / 2f);
        assertEquals(0.4f, alpha.getProgressFloat(), 1e-4f);
        assertEquals(0.4f, text.getAlpha(), 1e-4f);
    }

    @Test
    public void aTappedCellShowsItsMenuWhoseRotateTurnsThePhotoAndADragHidesTheMenu() throws Exception {
        PuzzleEditorActivity editor = layoutEditor();
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        LayoutPuzzleView layout = child(canvas, LayoutPuzzleView.class);
        // onScreen turns a point on the view into screen coordinates; a quarter of the width is
        // the centre of the left cell.
        float[] left = CanvasHost.onScreen(layout, layout.getWidth() / 4f, layout.getHeight() / 2f);
        // A drag through a single point acts as a tap that selects the left cell.
        CanvasHost.drag(editor, left[0], left[1]);
        waitFor(layout::hasImage);
        // The red photo is 60 wide; after one rotation its width becomes its former height, 80.
        assertEquals(60, layout.getLayoutModel().getBitmap().getWidth());

        CanvasHost.menuItem(canvas, editor.getString(R.string.rotation)).performClick();
        assertEquals(80, layout.getLayoutModel().getBitmap().getWidth());
        FloatingActionPanel menu = child((ViewGroup) canvas.getParent(), FloatingActionPanel.class);
        // The cell menu has 4 children.
        assertEquals(4, menu.getChildCount());

        // A drag 30 px down from the cell hides the menu once the fade has run.
        CanvasHost.drag(editor, left[0], left[1], left[0], left[1] + 30, left[0], left[1] + 31);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void aPhotoDraggedOntoTheOtherCellSwapsWithIt() throws Exception {
        PuzzleEditorActivity editor = layoutEditor();
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        LayoutPuzzleView layout = child(canvas, LayoutPuzzleView.class);
        float[] left = CanvasHost.onScreen(layout, layout.getWidth() / 4f, layout.getHeight() / 2f);
        float[] right = CanvasHost.onScreen(layout, layout.getWidth() * 3 / 4f, layout.getHeight() / 2f);
        // Tapping each cell in turn and reading getLayoutModel captures that cell's widget.
        CanvasHost.drag(editor, right[0], right[1]);
        Widget rightCell = layout.getLayoutModel();
        CanvasHost.drag(editor, left[0], left[1]);
        Widget leftCell = layout.getLayoutModel();
        waitFor(() -> leftCell.getBitmap() != null && rightCell.getBitmap() != null);
        assertTrue(leftCell.photoPath.endsWith("a.png"));

        // Dragging from the left cell across the middle and onto the right cell swaps their
        // photos.
        CanvasHost.drag(editor, left[0], left[1], (left[0] + right[0]) / 2, left[1], right[0], right[1]);
        assertTrue(leftCell.photoPath.endsWith("b.png"));
        assertTrue(rightCell.photoPath.endsWith("a.png"));
        assertEquals(Color.RED, rightCell.getBitmap().getPixel(0, 0));
        // After the swap, no cell is selected.
        assertEquals(null, layout.getLayoutModel());
    }

    @Test
    public void toBottomKeepsAStickerAboveThePhotoLayout() throws Exception {
        PuzzleEditorActivity editor = layoutEditor();
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        StickerView sticker = addSticker(editor);
        openMenu(editor, sticker);
        CanvasHost.menuItem(canvas, editor.getString(R.string.move_bottom)).performClick();
        // Moving to the bottom stops just above the photo layout, not beneath it.
        assertEquals(canvas.indexOfChild(child(canvas, LayoutPuzzleView.class)) + 1, canvas.indexOfChild(sticker));
    }

    @Test
    public void aCopyOfAScaledStickerHasItsSize() throws Exception {
        PuzzleEditorActivity editor = layoutEditor();
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        StickerView sticker = addSticker(editor);
        CanvasHost.tap(editor, sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        // The bottom-right corner, 4 px in, is the scale handle.
        float[] corner = CanvasHost.onScreen(sticker, sticker.getWidth() - 4, sticker.getHeight() - 4);
        // Dragging the handle 40 × 30 px outward raises the scale above 1.2.
        CanvasHost.drag(editor, corner[0], corner[1], corner[0] + 20, corner[1] + 15, corner[0] + 40, corner[1] + 30);
        float width = sticker.getWidgetData().width;
        assertTrue(((StickerModel) sticker.getWidgetData()).scale > 1.2f);

        // The sticker is already selected, so one tap on the edit button opens its menu.
        CanvasHost.tap(editor, sticker, sticker.getWidth() - 4, 4);
        CanvasHost.menuItem(canvas, editor.getString(R.string.text_copy)).performClick();
        // The copy becomes the selected sticker.
        StickerView copy = canvas.getCurrentSelectedStickerView();
        waitFor(() -> copy.getChildCount() == 5);
        assertEquals(width, copy.getWidgetData().width, 1f);
        // The copy keeps the scaled width and is placed 30 px to the right of the original.
        assertEquals(sticker.getWidgetData().x + 30, copy.getWidgetData().x, 0f);
    }

    @Test
    public void aColourChosenAfterATextureReplacesIt() throws Exception {
        PuzzleEditorActivity editor = layoutEditor();
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.background));
        View panel = editor.findViewById(R.id.backgroundPanel);
        // Item 0 of the texture list sets a texture, seen as a background on the background image
        // view.
        tapItem(panel.findViewById(R.id.rvTextureList), 0);
        waitFor(() -> ((ImageView) canvas.getBackgroundView().getChildAt(0)).getBackground() != null);

        panel.findViewById(R.id.tvColorTab).performClick();
        tapItem(panel.findViewById(R.id.rvColorList), 1);
        BackgroundElement background = (BackgroundElement) canvas.getBackgroundView().getWidgetData();
        // Colour item 1 sets #D5D5DE and clears the texture: it is not visible, its url is empty
        // and the image view has no background.
        assertEquals("#D5D5DE", background.color);
        assertEquals(false, background.visible);
        assertEquals("", background.url);
        assertEquals(null, ((ImageView) canvas.getBackgroundView().getChildAt(0)).getBackground());
    }

    /** A taller screen: the sticker sheet that selecting the sticker opens stays below it. */
    @Config(qualifiers = "w400dp-h1000dp")
    @Test
    public void aTemplateTakesABackgroundColourAndKeepsItsBackgroundUnderEverything() throws Exception {
        PuzzleEditorActivity editor = templateEditor("t1");
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        // Template t1 contains a sticker, which is ready once it has five children.
        waitFor(() -> child(canvas, StickerView.class) != null && child(canvas, StickerView.class).getChildCount() == 5);
        StickerView sticker = child(canvas, StickerView.class);
        openMenu(editor, sticker);
        CanvasHost.menuItem(canvas, editor.getString(R.string.move_bottom)).performClick();
        // The background keeps index 0, and the sticker moved to the bottom lands directly above
        // it at index 1.
        assertEquals(0, canvas.indexOfChild(canvas.getBackgroundView()));
        assertEquals(1, canvas.indexOfChild(sticker));

        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.background));
        // In the template editor the colour list is inside the background bottom sheet.
        tapItem(editor.findViewById(R.id.backgroundBottomSheet).findViewById(R.id.rvColorList), 1);
        assertEquals("#D5D5DE", ((BackgroundElement) canvas.getBackgroundView().getWidgetData()).color);
    }

    @Test
    public void thePhotoEditorCentresThePhotoOnTheCanvas() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        PuzzleImageView image = canvas.getCurrEditImage();
        // The photo's centre matches the canvas centre on both axes, to within 1 px.
        assertEquals(canvas.getWidth() / 2f, image.getLeft() + image.getWidth() / 2f, 1f);
        assertEquals(canvas.getHeight() / 2f, image.getTop() + image.getHeight() / 2f, 1f);
    }

    @Test
    public void addedTextsSheetOpensAtTheBottomSoTheToolbarsUndoTakesTheTextAway() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(context, "a.png", Color.RED));
        PuzzleEditorActivity.Companion.startWithPhotos(context, photos, 1, "");
        PuzzleEditorActivity editor = open(context);
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        waitFor(() -> child(canvas, LayoutPuzzleView.class) != null);

        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.text));
        editor.findViewById(R.id.catButtonAddText).performClick();
        View sheet = editor.findViewById(R.id.textBottomSheet);
        // The text sheet must be fully expanded before undo is tapped.
        waitFor(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertTrue(child(canvas, TextWidgetView.class) != null);
        View undo = editor.findViewById(R.id.ivToolbarUndo);
        CanvasHost.tap(editor, undo, undo.getWidth() / 2f, undo.getHeight() / 2f);
        // Undo removes the text it had just added.
        waitFor(() -> child(canvas, TextWidgetView.class) == null);
    }
}
