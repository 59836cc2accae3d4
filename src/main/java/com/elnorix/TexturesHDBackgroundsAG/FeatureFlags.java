package com.elnorix.TexturesHDBackgroundsAG;

/** Switches for the app's optional features. */
public final class FeatureFlags {

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
