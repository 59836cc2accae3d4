/*
 * Starts a screen from the given activity by handing the intent to startActivity.
 */
package com.elnorix.TexturesHDBackgroundsAG;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class ActivityLauncher {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
