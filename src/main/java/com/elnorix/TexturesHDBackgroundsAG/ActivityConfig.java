package com.elnorix.TexturesHDBackgroundsAG;

import android.app.Activity;
import android.content.Context;

/** Reads a screen's settings from the intent that started it. */
public final class ActivityConfig {

    /** The index_position extra of the activity's intent, 0 without one. */
    public static int getStartIndex(Context context) {
        return ((Activity) context).getIntent().getIntExtra("index_position", 0);
    }
}
