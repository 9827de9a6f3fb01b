/*
 * Exercises the template maker under Robolectric against the server fixture ServerTestBase
 * provides. Tests open the maker either through the home screen's Flutter channel or through its
 * start helper, wait for the canvas to report a valid size, then drive the size list, bottom tabs,
 * image picking, copy menu and text sheet, checking layout geometry and, for save, the work file
 * the server stores. waitFor covers every step that completes asynchronously;
 * RouterActivityTest.pick answers the maker's photo picker and
 * PuzzleEditorActivityTest.spacingPage finds the text sheet's alpha bar.
 */
package com.evrovex.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import app.customtext.CustomTextSheet;
import app.repository.ServerTestBase;

import com.evrovex.AppStartTest;
import com.evrovex.puzzle.ui.activity.editor.TemplateEditorActivity;
import com.evrovex.puzzle.widget.puzzle.TemplateEditorView;
import com.evrovex.puzzle.widget.ui.BottomNavigationBar;
import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;

import channel.AttrsChannelHandler;

import io.flutter.plugin.common.MethodCall;

import puzzle.widget.CanvasHost;
import puzzle.widget.PuzzleImageView;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import puzzle.widget.TextWidgetView;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditorActivityTest extends ServerTestBase {

    /**
     * listFiles returns null while the works folder does not exist yet, so an empty array keeps
     * the polling count check in waitFor from throwing.
     */
    private static File[] works(File store) {
        File[] files = new File(store, "works").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The template maker as its start helper opens it, once its canvas has a size. */
    private static TemplateEditorActivity maker() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening through the start helper means the Intent under test is the one callers build.
        TemplateEditorActivity.Companion.start(context);
        TemplateEditorActivity maker = Robolectric.buildActivity(TemplateEditorActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        TemplateEditorView canvas = maker.findViewById(R.id.templateView);
        // Canvas sizing happens after setup returns, so every geometry check waits for
        // hasValidSize first.
        waitFor(canvas::hasValidSize);
        return maker;
    }

    @Test
    public void homeChannelOpensTheTemplateMakerWhichSizesTheCanvasSwitchesPanelsAndUploads() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .deliver(AttrsChannelHandler.CHANNEL, new MethodCall("openTemplateEditor", new HashMap<>()), new AppStartTest.Reply());
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateEditorActivity.class.getName(), opened.getComponent().getClassName());
        TemplateEditorActivity maker = Robolectric.buildActivity(TemplateEditorActivity.class, opened).setup().get();

        TemplateEditorView canvas = maker.findViewById(R.id.templateView);
        waitFor(canvas::hasValidSize);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.flTemplateSizeLayout).getVisibility());
        ViewGroup sizes = maker.findViewById(R.id.llTemplateSizes);
        // Size options appear later, hence the wait for at least two; picking the second is
        // expected to make the canvas square, seen as equal layout width and height.
        waitFor(() -> sizes.getChildCount() > 1);
        sizes.getChildAt(1).performClick();
        waitFor(() -> canvas.getLayoutParams().width == canvas.getLayoutParams().height);

        BottomNavigationBar tabs = maker.findViewById(R.id.bottomNavigationBar);
        // Switching to the background tab must swap panels, showing the background one and hiding
        // the size one, and leave no tab reported as selected.
        tabs.selectTab(maker.getString(R.string.background));
        assertEquals(View.VISIBLE, maker.findViewById(R.id.flBackgroundLayout).getVisibility());
        assertEquals(View.GONE, maker.findViewById(R.id.flTemplateSizeLayout).getVisibility());
        assertEquals(null, tabs.getSelectedTab());

        maker.findViewById(R.id.tvToolbarSave).performClick();
        // Save is expected to upload exactly one work file; passing its text as the assertion
        // message prints the whole file if the pageWidth of 1080 is missing.
        waitFor(() -> works(server.getStoreDir()).length == 1);
        String saved = new String(java.nio.file.Files.readAllBytes(works(server.getStoreDir())[0].toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"pageWidth\":1080"));
    }

    @Test
    public void aPickedPhotoLandsCentredAndOpaqueAndItsCopy30PxOff() throws Exception {
        TemplateEditorActivity maker = maker();
        TemplateEditorView canvas = maker.findViewById(R.id.templateView);
        // A 300x200 solid green PNG saved in the app's files dir serves as the picked photo.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File photo = CanvasHost.save(bitmap, new File(maker.getFilesDir(), "e.png"));
        ((BottomNavigationBar) maker.findViewById(R.id.bottomNavigationBar)).selectTab(maker.getString(R.string.image));
        // The image tab's add button must start the content picker that pick asserts and answers.
        maker.findViewById(R.id.btnAddImage).performClick();
        RouterActivityTest.pick(maker, photo.getPath());
        PuzzleImageView image = (PuzzleImageView) canvas.getCurrentSelectedView();
        waitFor(() -> image.getChildCount() > 0);
        // Centres must match within 1px on each axis; e.g. a canvas 1000 wide and an image 300
        // wide put the image's left at 350.
        assertEquals(canvas.getWidth() / 2f, image.getLeft() + image.getWidth() / 2f, 1f);
        assertEquals(canvas.getHeight() / 2f, image.getTop() + image.getHeight() / 2f, 1f);
        assertEquals(1f, image.getWidgetData().alpha, 0f);
        assertEquals(0f, image.getRotation(), 0f);

        // Taps 4px in from the image's top-right corner, then presses the canvas menu's copy
        // entry.
        CanvasHost.tap(maker, image, image.getWidth() - 4, 4);
        CanvasHost.menuItem(canvas, maker.getString(R.string.text_copy)).performClick();
        // The copy becomes the selection and must sit exactly 30px right and down; e.g. an
        // original at (350, 400) puts the copy at (380, 430).
        PuzzleImageView copy = (PuzzleImageView) canvas.getCurrentSelectedView();
        waitFor(() -> copy.getChildCount() > 0);
        assertEquals(image.getLeft() + 30, copy.getLeft());
        assertEquals(image.getTop() + 30, copy.getTop());
    }

    @Test
    public void theCanvasFittedUnderTheSizePanelStaysWholeWithTheBackgroundTabOpen() throws Exception {
        TemplateEditorActivity maker = maker();
        TemplateEditorView canvas = maker.findViewById(R.id.templateView);

        ((BottomNavigationBar) maker.findViewById(R.id.bottomNavigationBar)).selectTab(maker.getString(R.string.background));
        // Waits until the container has no pending layout, so the visible-rect check reads
        // geometry after the panel swap.
        waitFor(() -> !maker.findViewById(R.id.flTemplateContainer).isLayoutRequested());
        Rect shown = new Rect();
        canvas.getLocalVisibleRect(shown);
        // A visible height equal to the full height means the background panel cuts off no part of
        // the canvas.
        assertEquals(canvas.getHeight(), shown.height());
    }

    @Test
    public void textSheetsOpacityBarSetsTheTextsOpacityWhichReselectingShowsAgain() throws Exception {
        TemplateEditorActivity maker = maker();
        TemplateEditorView canvas = maker.findViewById(R.id.templateView);
        ((BottomNavigationBar) maker.findViewById(R.id.bottomNavigationBar)).selectTab(maker.getString(R.string.text));
        // The text tab hosts the text sheet in llTextFragmentContainer; the alpha bar lives on the
        // page spacingPage returns.
        CustomTextSheet sheet = (CustomTextSheet) maker.getSupportFragmentManager().findFragmentById(R.id.llTextFragmentContainer);
        IndicatorSeekBar alpha = PuzzleEditorActivityTest.spacingPage(sheet).findViewById(R.id.seekBarAlpha);
        // Progress 0.4 must become alpha 0.4 on the selected text view, within 1e-4.
        alpha.setProgress(0.4f);
        TextWidgetView text = canvas.getCurrentSelectedTextView();
        assertEquals(0.4f, text.getAlpha(), 1e-4f);

        // Reselecting the text by tapping its centre must bring the bar back to 0.4, and the model
        // must keep that alpha too.
        CanvasHost.tap(maker, text, text.getWidth() / 2f, text.getHeight() / 2f);
        assertEquals(0.4f, alpha.getProgressFloat(), 1e-4f);
        assertEquals(0.4f, text.getTextModel().getAlpha(), 1e-4f);
    }
}
