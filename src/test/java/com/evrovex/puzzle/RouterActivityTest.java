/*
 * Drives the photo-routing screen under Robolectric from each of its entry points: the home
 * screen's Flutter channel call, the launcher helper and the saved-image preview's make-again
 * button. Each test builds the sending activity, takes the Intent it started from its shadow,
 * builds the router from that Intent, answers the router's content picker through pick, then
 * checks the extras on the editor Intent started next and whether the router is finishing. pick is
 * static so the template-maker tests can answer their own picker the same way.
 */
package com.evrovex.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.evrovex.AppStartTest;
import com.evrovex.puzzle.ui.activity.PreviewSavedImageActivity;
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity;

import channel.AttrsChannelHandler;
import constant.Constants;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    /**
     * setup() runs the full create-to-resume cycle, so by the time pick reads the shadow, the
     * router's picker request is expected to have been issued already.
     */
    private static RouterActivity router(Intent intent) {
        return Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
    }

    /** Answers the screen's open picker with these files, or cancels it when there are none. */
    static void pick(Activity router, String... paths) {
        // Takes the oldest unanswered for-result start, so the assertion below fails if anything
        // other than a content picker was started for a result first.
        ShadowActivity.IntentForResult request = shadowOf(router).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Zero paths means a cancel with null data, which the tests expect to finish the router.
        if (paths.length == 0) {
            shadowOf(router).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent();
        // newRawUri needs a first item, so paths[0] seeds the clip and the rest are appended in
        // order; for a.jpg then b.jpg the editor is expected to get exactly that order back as
        // plain paths.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(new File(paths[0])));
        for (int i = 1; i < paths.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]))));
        }
        data.setClipData(clip);
        // The reply is keyed to the very Intent the screen sent, so its result handling matches
        // this request.
        shadowOf(router).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void homeChannelOpensRouterWhosePickedPhotosOpenTheLayoutEditor() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("funcType", Constants.CanvasType.Companion.getLayout());
        args.put("maxPhotoCount", 2);
        args.put("arguments", "");
        AppStartTest.Reply reply = new AppStartTest.Reply();
        // Delivers the call on the engine's messenger as if it came from Dart, so the home
        // screen's channel handler runs for real.
        home.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .deliver(AttrsChannelHandler.CHANNEL, new MethodCall("openRouter", args), reply);
        // The channel must answer success before any started activity is looked at.
        assertEquals("success", reply.outcome);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), opened.getComponent().getClassName());

        RouterActivity router = router(opened);
        pick(router, "/photos/a.jpg", "/photos/b.jpg");
        Intent editor = shadowOf(router).getNextStartedActivity();
        assertEquals(PuzzleEditorActivity.class.getName(), editor.getComponent().getClassName());
        // Type, both picked paths in pick order, and the limit of 2 must pass through unchanged
        // from the channel arguments; the -1 defaults make a missing extra fail.
        assertEquals(Constants.CanvasType.Companion.getLayout(), editor.getIntExtra("KEY_FUNC_TYPE", -1));
        assertEquals(Arrays.asList("/photos/a.jpg", "/photos/b.jpg"), editor.getStringArrayListExtra("KEY_PHOTO_PATHS"));
        assertEquals(2, editor.getIntExtra("KEY_MAX_PHOTO_COUNT", -1));
        // The router finishes once it has handed off to the editor, so it does not stay on the
        // back stack.
        assertTrue(router.isFinishing());
    }

    @Test
    public void stickerArgumentsOpenThePhotoEditorOnTheBrandAndACancelledPickClosesTheRouter() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // The brandId inside stickerData is expected to come out as KEY_MATERIAL_ID, while the
        // whole JSON string is still forwarded unchanged as KEY_ARGUMENTS.
        String arguments = "{\"stickerData\":{\"brandId\":\"brand-7\"}}";
        RouterActivity.Launcher.launch(context, Constants.CanvasType.Companion.getPhoto(), 1, arguments);
        RouterActivity router = router(shadowOf(context).getNextStartedActivity());
        pick(router, "/photos/a.jpg");
        Intent editor = shadowOf(router).getNextStartedActivity();
        assertEquals(Constants.CanvasType.Companion.getPhoto(), editor.getIntExtra("KEY_FUNC_TYPE", -1));
        assertEquals(1, editor.getIntExtra("KEY_MATERIAL_TYPE", -1));
        assertEquals("brand-7", editor.getStringExtra("KEY_MATERIAL_ID"));
        assertEquals(arguments, editor.getStringExtra("KEY_ARGUMENTS"));

        // The same context records both launches; the first was already consumed, so
        // getNextStartedActivity now yields this second one.
        RouterActivity.Launcher.launch(context, Constants.CanvasType.Companion.getPhoto(), 1, "");
        RouterActivity cancelled = router(shadowOf(context).getNextStartedActivity());
        // No paths, so the picker is cancelled and the router is expected to finish.
        pick(cancelled);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void anEmptyPickTellsTheUserToSelectAPhotoAndKeepsTheRouterOpen() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        RouterActivity.Launcher.launch(context, Constants.CanvasType.Companion.getPhoto(), 1, "");
        RouterActivity router = router(shadowOf(context).getNextStartedActivity());
        ShadowActivity.IntentForResult request = shadowOf(router).getNextStartedActivityForResult();
        // RESULT_OK with an Intent holding neither data nor ClipData models a picker that returned
        // nothing, a case pick cannot produce because it cancels on zero paths.
        shadowOf(router).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // Runs work posted to the main thread so a posted toast is recorded before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(router.getString(com.kuxin.puzzle.R.string.please_select_at_least_one_photo),
                ShadowToast.getTextOfLatestToast());
        // Unlike a cancel, an empty pick leaves the router open.
        assertFalse(router.isFinishing());
    }

    @Test
    public void previewMakesAnotherOfTheSameKindAndGoesHome() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // Saved path, template type, limit 3 and template arguments; make-again must carry the
        // last three over.
        PreviewSavedImageActivity.Companion.start(context, "/photos/saved.jpeg",
                Constants.CanvasType.Companion.getTemplate(), 3, "{\"templateData\":{\"templateId\":\"t1\"}}");
        PreviewSavedImageActivity preview = Robolectric.buildActivity(PreviewSavedImageActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();

        // Make-again is expected to reopen the router rather than an editor, so new photos are
        // picked for the same kind of work.
        preview.findViewById(com.kuxin.puzzle.R.id.flMakeAgain).performClick();
        Intent again = shadowOf(preview).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Constants.CanvasType.Companion.getTemplate(), again.getIntExtra("KEY_FUNC_TYPE", -1));
        assertEquals(3, again.getIntExtra("KEY_MAX_PHOTO_COUNT", -1));
        assertEquals("{\"templateData\":{\"templateId\":\"t1\"}}", again.getStringExtra("KEY_ARGUMENTS"));

        preview.findViewById(com.kuxin.puzzle.R.id.flHome).performClick();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking checks just the CLEAR_TOP bit, so other flags on the home Intent do not affect
        // the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
