/*
 * Shows a saved image scaled to fit and offers three actions: return to MainActivity, launch
 * RouterActivity again with the same settings, or go back. Companion.start packs the image path,
 * mode, photo limit and argument string into intent extras, and onCreate unpacks them into fields
 * before calling super.onCreate. initParams uses those fields to load the image, and initObservers
 * uses them to wire the buttons. Views are looked up through findCachedView and reused.
 */
package com.evrovex.puzzle.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.attrs.ViewIds;
import app.base.BaseActivity;
import constant.Constants;
import app.helper.GradientUtils;
import app.util.DensityUtil;

import com.bumptech.glide.Glide;
import com.kuxin.puzzle.R;
import com.evrovex.puzzle.MainActivity;
import com.evrovex.puzzle.RouterActivity;

import java.util.LinkedHashMap;
import java.util.Map;


public final class PreviewSavedImageActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    public int maxPhotoCount;
    public Map<Integer, View> cachedViews;
    public String savedImagePath = "";
    /**
     * Used as the fallback when the intent has no KEY_FUNC_TYPE extra, and maxPhotoCount falls
     * back to 0 the same way.
     */
    public int funcType = Constants.CanvasType.Companion.getDefaultMode();
    public String arguments = "";

    public static final class Companion {
        public Companion() {
        }

        /**
         * The extra keys here must match the ones read in onCreate, because a key renamed on only
         * one side silently leaves the default in place.
         */
        public final void start(Context context, String savedImagePath, int funcType, int maxPhotoCount, String arguments) {
            Intent intent = new Intent(context, PreviewSavedImageActivity.class);
            intent.putExtra("KEY_SAVED_IMAGE_PATH", savedImagePath);
            intent.putExtra("KEY_FUNC_TYPE", funcType);
            intent.putExtra("KEY_MAX_PHOTO_COUNT", maxPhotoCount);
            intent.putExtra("KEY_ARGUMENTS", arguments);
            context.startActivity(intent);
        }
    }

    public PreviewSavedImageActivity() {
        this.cachedViews = new LinkedHashMap<>();
    }

    public static final void navigateToMain(PreviewSavedImageActivity previewSavedImageActivity, View view) {
        Intent intent = new Intent(previewSavedImageActivity, MainActivity.class);
        // If MainActivity is already in the task, the activities above it, including this one,
        // are finished instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        previewSavedImageActivity.startActivity(intent);
    }

    public static final void openRouter(PreviewSavedImageActivity previewSavedImageActivity, View view) {
        // Passes on the values this screen was started with, so the relaunched flow keeps the same
        // mode, photo limit and arguments.
        RouterActivity.Launcher.launch(previewSavedImageActivity, previewSavedImageActivity.funcType, previewSavedImageActivity.maxPhotoCount, previewSavedImageActivity.arguments);
    }

    public static final void onBackClick(PreviewSavedImageActivity previewSavedImageActivity, View view) {
        previewSavedImageActivity.onBackPressed();
    }

    /**
     * Gives the rounded container a solid fill with 15 dp corners, which DensityUtil converts to
     * pixels.
     */
    public final void setupBackground() {
        ((FrameLayout) findCachedView(ViewIds.flRoundedBg)).setBackground(GradientUtils.INSTANCE.createRoundedDrawable(Color.parseColor("#FFFFE2EA"), DensityUtil.INSTANCE.dp(15.0f)));
    }

    @Override
    public View findCachedView(int id) {
        // Memoizes view lookups by id. A miss returns null and is not stored, so a later call
        // searches again.
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(Integer.valueOf(id), view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_saved_image;
    }

    @Override
    public void initObservers() {
        super.initObservers();
        PreviewSavedImageActivity previewSavedImageActivity = this;
        ((FrameLayout) findCachedView(ViewIds.flHome)).setOnClickListener(view -> navigateToMain(previewSavedImageActivity, view));
        ((FrameLayout) findCachedView(ViewIds.flMakeAgain)).setOnClickListener(view -> openRouter(previewSavedImageActivity, view));
        ((FrameLayout) findCachedView(ViewIds.flBack)).setOnClickListener(view -> onBackClick(previewSavedImageActivity, view));
    }

    @Override
    public void initParams() {
        setupBackground();
        loadSavedImage();
    }

    public final void loadSavedImage() {
        // centerInside scales the image down to fit the view without cropping, and it leaves
        // smaller images at their own size.
        Glide.with(this).load(this.savedImagePath).centerInside().into((ImageView) findCachedView(ViewIds.ivSavedImage));
    }

    @Override
    public void onCreate(Bundle bundle) {
        // A missing string extra is replaced by an empty string, so it never leaves these fields
        // null.
        String savedImagePath = getIntent().getStringExtra("KEY_SAVED_IMAGE_PATH");
        if (savedImagePath == null) {
            savedImagePath = "";
        }
        this.savedImagePath = savedImagePath;
        this.funcType = getIntent().getIntExtra("KEY_FUNC_TYPE", this.funcType);
        this.maxPhotoCount = getIntent().getIntExtra("KEY_MAX_PHOTO_COUNT", this.maxPhotoCount);
        String arguments = getIntent().getStringExtra("KEY_ARGUMENTS");
        if (arguments == null) {
            arguments = "";
        }
        this.arguments = arguments;
        // Extras are read before super.onCreate, so the fields already hold them if the base class
        // runs its setup inside that call.
        super.onCreate(bundle);
    }
}
