/*
 * Sets up process-wide state once the app starts: onCreate stores this instance in a static field
 * read through Companion, registers a lifecycle callback that remembers the most recently resumed
 * activity, loads a shared typeface into FontHelper, and prewarms three Flutter engines cached
 * under string keys. Companion.getApp works only after onCreate has run setApp, and throws before
 * that. The cached engines are built here but are picked up by code that looks them up by the same
 * keys.
 */
package com.evrovex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import helper.FontHelper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import lifecycle.ActivityLifecycleAdapter;

import me.weishu.reflection.Reflection;

public final class App extends Application {

    /**
     * Written only through companion.setApp in onCreate, so it stays null until then.
     */
    public static App instance;
    public static final App.Companion companion = new App.Companion();
    /**
     * Held weakly so an activity that has finished can still be collected; null until the first
     * activity resumes.
     */
    public WeakReference<Activity> activityRef;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext, with the base context already set and before
        // onCreate.
        Reflection.unseal(base);
    }

    public final void loadFont() {
        // The font is read from the flutter_assets folder packed into the APK and handed to
        // FontHelper as one shared Typeface.
        Typeface typeface = Typeface.createFromAsset(this.getResources().getAssets(), "flutter_assets/assets/fonts/GenSenMaruGothicTW-Medium.ttf");
        FontHelper.INSTANCE.setTypeface(typeface);
    }

    /**
     * Returns null both before any activity has resumed and after the last resumed activity has
     * been collected.
     */
    public final Activity getCurrentActivity() {
        WeakReference<Activity> ref = this.activityRef;
        return ref != null ? ref.get() : null;
    }

    // Warms up one cached engine per Flutter page so they open without delay
    public final void initFlutterEngines() {
        // Each engine gets its initial route before executeDartEntrypoint, because the route is
        // read when the Dart entrypoint starts; setting it later would not change the first page.
        FlutterEngine templateEngine = new FlutterEngine(this);
        templateEngine.getNavigationChannel().setInitialRoute("/template");
        templateEngine.getDartExecutor().executeDartEntrypoint(DartEntrypoint.createDefault());
        // The cache key is the only link to this engine, so a caller must ask FlutterEngineCache
        // for the exact same string.
        FlutterEngineCache.getInstance().put("template_engine", templateEngine);
        FlutterEngine filterEngine = new FlutterEngine(this);
        filterEngine.getNavigationChannel().setInitialRoute("/filter");
        filterEngine.getDartExecutor().executeDartEntrypoint(DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("filter_engine", filterEngine);
        FlutterEngine stickerEngine = new FlutterEngine(this);
        stickerEngine.getNavigationChannel().setInitialRoute("/sticker");
        stickerEngine.getDartExecutor().executeDartEntrypoint(DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("sticker_engine", stickerEngine);
    }

    public final void registerActivityTracker() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Overwritten on every resume and never cleared on pause or destroy, so it points
                // to whichever activity resumed last.
                App.this.activityRef = new WeakReference<>(activity);
            }
        });
    }

    @Override
    public void onCreate() {
        // setApp runs before super.onCreate, so companion.getApp already works for anything
        // triggered from here on.
        companion.setApp(this);
        super.onCreate();
        this.registerActivityTracker();
        this.loadFont();
        // The timing covers only initFlutterEngines, and the logged value is in milliseconds.
        long time = System.currentTimeMillis();
        this.initFlutterEngines();
        long elapsed = System.currentTimeMillis() - time;
        Log.i("wk", "preloadFlutterEngine耗时： " + elapsed);
    }

    public static final class Companion {

        public Companion() {
        }

        public final App getApp() {
            App app = App.instance;
            if (app != null) {
                return app;
            }
            // This call always throws UninitializedPropertyAccessException, so the return null
            // below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("app");
            return null;
        }

        public final void setApp(App app) {
            App.instance = app;
        }
    }
}
