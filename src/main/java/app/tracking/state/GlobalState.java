/*
 * Holds shared static state for exposure tracking and playback flags, which other classes read and
 * write directly through its public fields. reset returns most fields to their declared starting
 * values. The query methods derive answers from this state: whether a view is still alive from the
 * weak references, single mode from playMode, and keyword matches from the keywords list.
 */
package app.tracking.state;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import exposure.ExposureItem;
import app.image.ImageLoader;

public class GlobalState {
    public static long lastEventTime = 1;
    public static int pageIndex = 1;
    public static int startPosition = -1;
    public static int endPosition = -1;
    public static ArrayList<ExposureItem> exposedItems = new ArrayList<>();
    public static int sessionMode = 1;
    public static int exposureScale = 1;
    /**
     * Weak references do not keep the views alive; a view can disappear once nothing else holds
     * it.
     */
    public static WeakReference<View> primaryViewRef;
    public static WeakReference<View> secondaryViewRef;
    public static boolean trackingPaused;
    public static boolean trackingEnabled;

    /**
     * Leaves imageLoader, retryCount, initializedFlag and pendingKeyword untouched.
     */
    public static void reset() {
        exposureScale = 1;
        pageIndex = 1;
        lastEventTime = 1;
        sessionMode = 1;
        startPosition = -1;
        endPosition = -1;
        primaryViewRef = null;
        secondaryViewRef = null;
        trackingPaused = false;
        trackingEnabled = false;
        // exposedItems is cleared in place, so any code holding the list sees it empty. keywords,
        // by contrast, is replaced with a new list, so references to the old list keep their old
        // contents.
        exposedItems.clear();

        reportedFlag = false;
        resumedFlag = false;
        currentKeyword = "";
        loadingFlag = false;
        playMode = 0;
        visibleFlag = false;
        hiddenFlag = false;
        autoPlayable = true;
        keywords = new ArrayList<>();

        finishedFlag = false;
        readyFlag = false;
        silentFlag = true;
        lastDuration = 0;
        maxDuration = Long.MAX_VALUE;
        errorCount = 0;
    }

    public static boolean reportedFlag = false;

    public static boolean resumedFlag = false;
    public static String currentKeyword = "";
    public static boolean loadingFlag = false;
    public static boolean visibleFlag = false;
    public static int playMode = 0;

    public static boolean hiddenFlag = false;

    public static boolean autoPlayable = true;
    public static List<String> keywords = new ArrayList<>();

    public static boolean finishedFlag = false;
    public static boolean readyFlag = false;
    public static boolean silentFlag = true;
    public static long lastDuration = 0;
    public static long maxDuration = Long.MAX_VALUE;
    public static ImageLoader imageLoader = null;
    public static int retryCount = 0;
    public static int errorCount = 0;

    public static boolean initializedFlag = false;
    public static String pendingKeyword = null;

    public static boolean hasSecondaryView() {
        // True only when a reference has been set and its view has not been collected; reset sets
        // the reference to null, which makes this false.
        return secondaryViewRef != null && (secondaryViewRef.get() != null);
    }

    public static boolean hasPrimaryView() {
        return primaryViewRef != null && (primaryViewRef.get() != null);
    }

    public static boolean isSingleMode() {
        return playMode == 1;
    }

    public static boolean containsKeyword(String scenario) {
        // Only the scenario is lowercased, so a keyword is matched exactly as it is stored. With
        // keywords ["video"], the scenario "Video_Feed" becomes "video_feed", contains "video",
        // and the result is true. An empty list gives false, and a null scenario throws a
        // NullPointerException.
        scenario = scenario.toLowerCase();
        boolean ret = false;
        for (String keyword: keywords) {
            if (scenario.contains(keyword)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isVideoOnly() {
        // True only for exactly one keyword equal to "video"; ["video", "ad"] or an empty list
        // gives false.
        return keywords.size() == 1 && keywords.get(0).equals("video");
    }

}
