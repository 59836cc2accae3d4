package com.elnorix.TexturesHDBackgroundsAG;

import android.app.Activity;
import android.content.Intent;

/** How the wallpaper is set where the export-and-chooser path is not the rule. */
public final class LegacyWallpaperHelper {

    /** Below API 9 the asset is written straight into WallpaperManager. */
    public static boolean preferChooser() {
        return false;
    }

    /** There is no alternative to writing the wallpaper when no app takes the chooser. */
    public static boolean hasAlternative() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void startAlternative(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
