/*
 * Hooks an AttrsChannelHandler onto the binary messenger of the FlutterEngine each time that
 * engine is configured for this activity, so Dart code can reach that handler over its channel.
 */
package com.evrovex.puzzle;

import android.view.View;

import channel.AttrsChannelHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MainActivity extends FlutterActivity {

   public Map<Integer, View> views = new LinkedHashMap<>();

   @Override
   public void configureFlutterEngine(FlutterEngine flutterEngine) {
      super.configureFlutterEngine(flutterEngine);
      BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
      new AttrsChannelHandler(messenger, this);
   }

}
