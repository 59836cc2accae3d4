package com.elnorix.TexturesHDBackgroundsAG;

/** Receives taps on the entries of a list or grid. */
public interface ItemClickListener {
    void onItemClick(int position);
}
