package com.evrovex.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.repository.ServerTestBase;

import com.evrovex.puzzle.ui.activity.PreviewSavedImageActivity;
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.puzzle.R;

import constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import puzzle.widget.LayoutPuzzleView;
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

    private static boolean has(PuzzleEditorView canvas, Class<?> type) {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (type.isInstance(canvas.getChildAt(i))) return true;
        }
        return false;
    }

    /** A finger down and up at the middle of the view, dispatched to the window as a user's tap. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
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
        waitFor(() -> has(canvas, LayoutPuzzleView.class));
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

    @Test
    public void photoEditorOpenedForAFilterShowsThatFilterAtFullIntensityOnItsTab() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleEditorActivity.Companion.startWithMaterial(context, photo(context, "c.png", Color.GREEN), 2, "f1", 1,
                "{\"filterData\":{\"filterId\":\"f1\"}}");
        PuzzleEditorActivity editor = Robolectric.buildActivity(PuzzleEditorActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();

        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        waitFor(() -> canvas.getCurrEditImage() != null);
        assertTrue(canvas.getCurrEditImage().hasSourcePath());
        BottomNavigationBar tabs = editor.findViewById(R.id.bottomNavigationBar);
        assertEquals(editor.getString(R.string.photo_filter), tabs.getSelectedTab().getTitle());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filterPanel).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.photoFilterBar).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutPanel).getVisibility());
    }

    @Test
    public void addedTextsSheetOpensAtTheBottomSoTheToolbarsUndoTakesTheTextAway() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo(context, "a.png", Color.RED));
        PuzzleEditorActivity.Companion.startWithPhotos(context, photos, 1, "");
        PuzzleEditorActivity editor = Robolectric.buildActivity(PuzzleEditorActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        PuzzleEditorView canvas = editor.findViewById(R.id.puzzleEditor);
        waitFor(() -> has(canvas, LayoutPuzzleView.class));

        ((BottomNavigationBar) editor.findViewById(R.id.bottomNavigationBar)).selectTab(editor.getString(R.string.text));
        editor.findViewById(R.id.catButtonAddText).performClick();
        View sheet = editor.findViewById(R.id.textBottomSheet);
        waitFor(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertTrue(has(canvas, TextWidgetView.class));
        tap(editor, editor.findViewById(R.id.ivToolbarUndo));
        waitFor(() -> !has(canvas, TextWidgetView.class));
    }
}
