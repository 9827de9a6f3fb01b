/*
 * Empty AppGlideModule whose @GlideModule annotation lets Glide's annotation processor generate
 * the app's Glide API.
 */
package com.evrovex.puzzle.helper.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyGlideModule extends AppGlideModule {
}
