/*
 * Checks app start-up and the home screen's method channel under Robolectric. The first test finds
 * the three Flutter engines cached with their initial routes, a loaded typeface, and App tracking
 * the resumed activity. The second sends method calls over AttrsChannelHandler.CHANNEL through
 * MainActivity's engine and records the reply in Reply. openFeedback must start FeedbackActivity
 * with the call's arguments as extras; an unknown method must answer notImplemented and start
 * nothing. Reply is also used by other tests to deliver channel calls.
 */
package com.evrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrovex.puzzle.FeedbackActivity;
import com.evrovex.puzzle.MainActivity;

import channel.AttrsChannelHandler;

import helper.FontHelper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** What the Dart side receives back from a call. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Holds the last answer given and stays null until a handler answers.
         */
        public String outcome;

        @Override
        public void success(Object result) {
            outcome = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            outcome = "error";
        }

        @Override
        public void notImplemented() {
            outcome = "notImplemented";
        }
    }

    @Test
    public void appWarmsEnginesLoadsFontAndTracksResumedActivity() {
        // Robolectric creates App before the test runs, so the companion already holds it.
        App app = App.companion.getApp();
        // Each pair is an engine's cache id and the route it must have started on.
        String[][] engines = {{"template_engine", "/template"}, {"filter_engine", "/filter"}, {"sticker_engine", "/sticker"}};
        for (String[] engine : engines) {
            FlutterEngine cached = FlutterEngineCache.getInstance().get(engine[0]);
            assertNotNull(engine[0], cached);
            assertEquals(engine[1], cached.getNavigationChannel().getInitialRoute());
        }
        assertNotNull(FontHelper.INSTANCE.getTypeface());
        // No activity has been resumed yet, so none is tracked.
        assertNull(app.getCurrentActivity());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the activity through onResume, which is what makes App track it.
        assertSame(activity, app.getCurrentActivity());
    }

    @Test
    public void homeChannelOpensFeedbackAndRefusesUnknownMethods() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("productUrl", "http://localhost:8080/feedback");
        args.put("title", "Feedback");
        args.put("openId", "user-12345");

        Reply reply = new Reply();
        // deliver returns true only when a handler is registered for the channel.
        assertTrue(activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .deliver(AttrsChannelHandler.CHANNEL, new MethodCall("openFeedback", args), reply));
        assertEquals("success", reply.outcome);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        // The call's productUrl, title and openId arguments reach the intent under these extra
        // keys.
        assertEquals("http://localhost:8080/feedback", started.getStringExtra("KEY_PRODUCT_URL"));
        assertEquals("Feedback", started.getStringExtra("KEY_TITLE"));
        assertEquals("user-12345", started.getStringExtra("KEY_USER_ID"));

        Reply unknown = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .deliver(AttrsChannelHandler.CHANNEL, new MethodCall("noSuchScreen", args), unknown);
        assertEquals("notImplemented", unknown.outcome);
        // Nothing was started for the unknown method.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
