/*
 * Checks that FeedbackActivity, started from MainActivity with a URL, title and user id, shows the
 * title and posts a form body to the URL in its WebView. Robolectric's stock WebView keeps no
 * posted data, so PostRecordingWebView is registered as the WebView shadow to capture the URL and
 * bytes passed to postUrl.
 */
package com.evrovex.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import com.kuxin.puzzle.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the recording shadow for every WebView this test creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedbackActivityTest.PostRecordingWebView.class)
public class FeedbackActivityTest {

    /** Robolectric's WebView drops postUrl; this one keeps what was posted. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Package-private so the test can read them after Shadow.extract.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    public void postsUserFormToPageAndShowsTitle() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // start only records the intent on home; the next line builds the activity from that
        // intent.
        FeedbackActivity.start(home, "http://localhost:8080/products/1", "Feedback", "user-12345");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals("Feedback", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.webView));
        assertEquals("http://localhost:8080/products/1", web.postedUrl);
        String body = new String(web.postedData, StandardCharsets.UTF_8);
        // The nickname ends with the leading "user-" of the id "user-12345", not the whole id.
        assertTrue(body, body.startsWith("nickname=游客_user-&avatar="));
        // clientInfo is brand, model and release joined by single spaces, compared without URL
        // encoding.
        assertTrue(body, body.contains("&openid=user-12345&clientInfo=" + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE));
        // The body ends with fixed os and clientVersion fields around the Android release.
        assertTrue(body, body.endsWith("&os=Android&osVersion=" + Build.VERSION.RELEASE + "&clientVersion=1.0"));
    }
}
