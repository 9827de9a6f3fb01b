/*
 * Runs the app start-up as a single Robolectric test with native graphics on a 360 × 640 dp xhdpi
 * screen. It starts the resource server, points ApiClient at it and prints its base URL. It then
 * builds MainActivity through setup and visible, draws the window's decor view into an ARGB
 * bitmap, and writes that bitmap as a PNG whose path it prints.
 */
package com.evrovex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evrovex.puzzle.MainActivity;

import network.ApiClient;

import server.ResourceServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the local resource server is started on a free port and the app pointed at
 * it, App is created, the launcher activity started and resumed, and its screen written to
 * target/screenshots/main.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The store is a fixed directory under target rather than a fresh temp directory.
        ResourceServer server = new ResourceServer(new File(ResourceServer.DATA_DIR), new File("target/server-store"));
        ApiClient.setBaseUrl(server.start());
        System.out.println("resource server: " + server.getBaseUrl());
        // visible() attaches the window so the decor view has a size; with width or height 0,
        // createBitmap would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // Creates target/screenshots when it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
