/*
 * Launches the package's launcher activity the way a home screen would, waits until the grid's
 * thumbnails hold images, then prints the view tree. Each line shows a view's class, id entry
 * name, size in pixels and its text, or for a thumbnail whether it holds an image. Nothing is
 * asserted, so the run fails only when something throws, e.g. when the launched screen has no
 * recycler.
 */
package com.elnorix.TexturesHDBackgroundsAG;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as a launcher would, and prints what the screen shows:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by the name in the launch intent; setup() creates, starts and
        // resumes it, so views have sizes when printed.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View root = screen.getWindow().getDecorView();
        GalleryTest.awaitImages(GalleryTest.thumbnails(root.findViewById(R.id.recycler)));
        print(root, "");
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String shows = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getId() == R.id.thumbnail) {
            // Thumbnails report only whether a drawable is set, since an ImageView has no text to
            // print.
            shows = ((ImageView) view).getDrawable() != null ? " holds its image" : " empty";
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight() + shows);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each nesting level adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
