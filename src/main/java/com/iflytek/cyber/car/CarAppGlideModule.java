/*
 * Declares the application's Glide module with no custom options, so Glide keeps its defaults.
 */
package com.iflytek.cyber.car;

import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public final class CarAppGlideModule extends AppGlideModule {
}
