// Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity. Flutter is a host program
// that can't run here: the activity takes the cached engine its intent names (or makes its own),
// hands it to configureFlutterEngine, and shows the engine's route as plain text in place of the
// Flutter page.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    private FlutterEngine flutterEngine;

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(FlutterActivity.class, cachedEngineId);
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        flutterEngine = engineId == null ? null : FlutterEngineCache.getInstance().get(engineId);
        // A cached engine id the cache doesn't hold falls back to a new engine here; Flutter's
        // FlutterActivity throws IllegalStateException instead, and makes its own engine only when
        // no id was given.
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        configureFlutterEngine(flutterEngine);
        TextView page = new TextView(this);
        page.setGravity(Gravity.CENTER);
        page.setText(getString(getApplicationInfo().labelRes) + "\n" + flutterEngine.getNavigationChannel().getInitialRoute());
        setContentView(page);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
