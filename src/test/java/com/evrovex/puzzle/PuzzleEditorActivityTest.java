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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.customtext.CustomTextSheet;
import app.repository.ServerTestBase;
import app.util.FilterUtil;

import com.evrovex.AppStartTest;
import com.evrovex.puzzle.ui.activity.PreviewSavedImageActivity;
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;

import constant.Constants;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import model.Filter;

import puzzle.widget.LayoutPuzzleView;
import puzzle.widget.PuzzleImageView;
import puzzle.widget.TextWidgetView;

@RunWith(RobolectricTestRunner.class)
public class PuzzleEditorActivityTest extends ServerTestBase {

    private static String photo(Activity context, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static boolean hasLayout(PuzzleEditorView canvas) {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof LayoutPuzzleView) return true;
        }
        return false;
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
        waitFor(() -> hasLayout(canvas));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutPanel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.borderPanel).getVisibility());

        BottomNavigationBar tabs = editor.findViewById(R.id.bottomNavigationBar);
        tabs.selectTab(editor.getString(R.string.border));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.borderPanel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutPanel).getVisibility());
        assertEquals(editor.getString(R.string.border), tabs.getSelectedTab().getTitle());

        editor.findViewById(R.id.tvToolbarSave).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewSavedImageActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(new File(preview.getStringExtra("KEY_SAVED_IMAGE_PATH")).length() > 0);
        assertEquals(Constants.CanvasType.Companion.getLayout(), preview.getIntExtra("KEY_FUNC_TYPE", -1));
    }

    /** The photo editor the router opens for one picked green photo, once the photo shows. */
    private static PuzzleEditorActivity photoEditor(int materialType, String materialId, String arguments) throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleEditorActivity.Companion.startWithMaterial(context, photo(context, "c.png", Color.GREEN), materialType,
                materialId, 1, arguments);
        PuzzleEditorActivity editor = Robolectric.buildActivity(PuzzleEditorActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        waitFor(() -> canvas.getCurrEditImage() != null && canvas.getCurrEditImage().getChildAt(0) instanceof ImageView);
        return editor;
    }

    /** The colour the editor's photo shows. */
    private static int shown(PuzzleEditorActivity editor) {
        PuzzleImageView photo = ((PuzzleEditorView) editor.findViewById(R.id.puzzleEditor)).getCurrEditImage();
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
        Bitmap lookup = BitmapFactory.decodeFile(filterFile(context, filterId).getPath());
        return FilterUtil.INSTANCE.applyFilter(green, context, lookup, intensity).getPixel(0, 0);
    }

    private static void tapFilter(PuzzleEditorActivity editor, int position) throws InterruptedException {
        RecyclerView list = editor.findViewById(R.id.rvFilters);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A finger put down on the view at x, y and lifted there. */
    static void press(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Shows the text sheet's spacing page (letter spacing and opacity bars). */
    static View spacingPage(CustomTextSheet sheet) throws InterruptedException {
        ((ViewPager2) sheet.requireView().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        waitFor(() -> sheet.fragments.get(2).getView() != null);
        return sheet.fragments.get(2).requireView();
    }

    /** Adds a text from the text tab and shows the text sheet's spacing page. */
    private static View addText(PuzzleEditorActivity editor) throws InterruptedException {
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.text));
        editor.findViewById(R.id.catButtonAddText).performClick();
        return spacingPage(editor.customTextFragment);
    }

    @Test
    public void photoEditorOpenedForAFilterNotOnDiskShowsThePhotoAndAppliesTheFilterOnceDownloaded() throws Exception {
        PuzzleEditorActivity editor = photoEditor(2, "f1", "{\"filterData\":{\"filterId\":\"f1\"}}");
        BottomNavigationBar tabs = editor.findViewById(R.id.bottomNavigationBar);
        assertEquals(editor.getString(R.string.photo_filter), tabs.getSelectedTab().getTitle());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filterPanel).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.photoFilterBar).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutPanel).getVisibility());

        waitFor(() -> filterFile(editor, "f1").exists() && shown(editor) == green(editor, "f1", 1f));
    }

    @Test
    public void filterChosenOnTheMoreFiltersPageIsDownloadedAndApplied() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.photo_filter));
        editor.findViewById(R.id.flReset).performClick();
        FlutterEngineCache.getInstance().get("filter_engine").getDartExecutor().getBinaryMessenger().deliver(
                "com.flutter.puzzle/material.jumpto",
                new MethodCall("nativeCallBackMethod", "{\"filterData\":{\"filterId\":\"f2\"}}"), new AppStartTest.Reply());

        waitFor(() -> filterFile(editor, "f2").exists() && shown(editor) == green(editor, "f2", 1f));
    }

    @Test
    public void aNewFilterKeepsFullIntensityWhenCompareIsReleased() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.photo_filter));
        tapFilter(editor, 0);
        waitFor(() -> shown(editor) != Color.GREEN);
        View intensity = editor.findViewById(R.id.seekbarFilterIntensity);
        press(intensity, intensity.getWidth() / 5f, 5);
        int dimmed = shown(editor);

        tapFilter(editor, 1);
        waitFor(() -> shown(editor) != dimmed);
        press(editor.findViewById(R.id.tvCompareFilter), 5, 5);
        assertEquals(green(editor, "f3", 1f), shown(editor));
    }

    @Test
    public void noneClearsThePhotosFilter() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        BottomNavigationBar tabs = editor.findViewById(R.id.bottomNavigationBar);
        tabs.selectTab(editor.getString(R.string.photo_filter));
        tapFilter(editor, 0);
        waitFor(() -> shown(editor) != Color.GREEN);

        editor.findViewById(R.id.flClear).performClick();
        tabs.selectTab(editor.getString(R.string.text));
        tabs.selectTab(editor.getString(R.string.photo_filter));
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.photoFilterBar).getVisibility());
        press(editor.findViewById(R.id.tvCompareFilter), 5, 5);
        assertEquals(Color.GREEN, shown(editor));
    }

    @Test
    public void spacingBarSetsTheTextsLetterSpacing() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        View spacing = addText(editor);
        ((IndicatorSeekBar) spacing.findViewById(R.id.seekBarSpacing)).setProgress(0.5f);
        TextWidgetView text = ((PuzzleEditorView) editor.findViewById(R.id.puzzleEditor)).getCurrSelectedZoomTextView();
        assertEquals(0.5f, text.getTextModel().getLetterSpacing(), 1e-4f);
    }

    @Test
    public void reselectingATextKeepsAndShowsItsOpacity() throws Exception {
        PuzzleEditorActivity editor = photoEditor(0, "", "");
        IndicatorSeekBar alpha = addText(editor).findViewById(R.id.seekBarAlpha);
        alpha.setProgress(0.4f);
        TextWidgetView text = ((PuzzleEditorView) editor.findViewById(R.id.puzzleEditor)).getCurrSelectedZoomTextView();

        press(text, text.getWidth() / 2f, text.getHeight() / 2f);
        assertEquals(0.4f, alpha.getProgressFloat(), 1e-4f);
        assertEquals(0.4f, text.getAlpha(), 1e-4f);
    }
}
