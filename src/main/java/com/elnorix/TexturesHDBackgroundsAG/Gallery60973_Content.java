/*
 * Shows one full-size gallery photo. onCreate lets the base class set the layout and the Up
 * button, titles the toolbar, takes the file name at the intent's index_position and asks the
 * shared ImageLoader for that asset. A cached drawable is shown at once and the tag is cleared.
 * Otherwise the ImageLoadCallback fills the view after the background decode, provided the tag
 * still names this asset. Up leads to Gallery60973, the only parent name given.
 */
package com.elnorix.TexturesHDBackgroundsAG;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one full-size photo of the gallery: the one at the index_position of the starting intent.
 */
public class Gallery60973_Content extends AndromoActivity {

    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate must run first, because it sets the layout that findViewById below relies
        // on.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery60973_activity_title);

        final String[] photoNames = getResources().getStringArray(R.array.Gallery60973_photo_files);
        // An index outside the photo array throws here; index 1 picks the second name, which the
        // tests expect to be wood.jpg.
        final String assetPath = "Gallery60973/gallery_0/" + photoNames[ActivityConfig.getStartIndex(this)];
        ImageView photo = findViewById(R.id.photo);
        // As in the gallery's adapter, the tag names the asset that the view waits for.
        photo.setTag(assetPath);
        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery60973_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] { Gallery60973.class.getName() };
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // True when Gallery60973's class loads, which turns on the action bar's Up button in the
        // base onCreate.
        return helper.hasParentActivity(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
