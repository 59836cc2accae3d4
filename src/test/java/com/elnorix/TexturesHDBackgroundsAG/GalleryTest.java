/*
 * Robolectric tests of the gallery screens. Each test gets a freshly set-up Gallery60973 and its
 * grid, drives it through clicks, long presses, dialogs and permission results, and checks the
 * started intents, exported files, wallpaper and toasts. Image loads finish on a pool thread and
 * post to the main looper, so the helpers sleep and idle the looper before anything is asserted
 * about drawables. Context menu entries are chosen by group id through the latest AlertDialog, and
 * permission requests are expected under request code 2.
 */
package com.elnorix.TexturesHDBackgroundsAG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * JUnit makes a new instance per test method, so every test starts from a newly created,
     * started and resumed activity.
     */
    Gallery60973 gallery = Robolectric.setupActivity(Gallery60973.class);
    /**
     * Read after setup, so the grid has laid out its cells; the tests take child i as position i,
     * which holds while the grid is unscrolled.
     */
    RecyclerView recycler = gallery.findViewById(R.id.recycler);

    /**
     * Robolectric's MediaStore refuses rows that name their file (_data), as scoped storage does;
     * the app targets SDK 28, where the device's MediaStore takes them. Its plain resolver, which
     * records each insert and gives it a content Uri, stands in for that MediaStore.
     */
    @Before
    public void legacyMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /** The thumbnails of the grid's cells. */
    static ImageView[] thumbnails(ViewGroup grid) {
        // One slot per attached child, so only cells laid out at this moment are counted.
        ImageView[] thumbnails = new ImageView[grid.getChildCount()];
        for (int c = 0; c < thumbnails.length; c++) {
            thumbnails[c] = grid.getChildAt(c).findViewById(R.id.thumbnail);
        }
        return thumbnails;
    }

    /** Runs the main looper until each view holds an image, for at most 5 s. */
    static void awaitImages(ImageView... views) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit; the loop ends early once no view is null, and on
        // timeout it returns quietly, leaving the caller's assertions to fail.
        for (int i = 0; i < 250 && Arrays.stream(views).anyMatch(v -> v.getDrawable() == null); i++) {
            Thread.sleep(20);
            // Idling runs the posts from ImageLoader's pool thread, which put the drawables into
            // the views through ImageLoadCallback.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The bitmap decoded from an asset, to compare with what a screen shows. */
    static Bitmap asset(String name) throws IOException {
        byte[] bytes = assetBytes(name);
        // Decoded with default options, as ImageLoader's decodeStream does, so sameAs compares
        // like with like.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void launchShowsTitleAndEveryThumbnailWithItsImage() throws Exception {
        ImageView[] thumbnails = thumbnails(recycler);
        // The grid must lay out one cell per entry of the index array, so every thumbnail has to
        // fit in the window.
        assertEquals(gallery.getResources().getStringArray(R.array.Gallery60973_photo_index_files).length, thumbnails.length);
        awaitImages(thumbnails);

        assertEquals(gallery.getString(R.string.Gallery60973_activity_title), gallery.getSupportActionBar().getTitle());
        for (ImageView view : thumbnails) {
            assertNotNull(view.getDrawable());
        }
    }

    @Test
    public void tapOpensThatPhotoAndUpLeadsBack() throws Exception {
        // performClick reaches the cell's click listener synchronously, so the started intent is
        // recorded at once.
        recycler.getChildAt(1).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery60973_Content.class.getName(), opened.getComponent().getClassName());
        // -1 as the default makes a missing extra fail instead of passing as 0.
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // Built from the captured intent, so ActivityConfig reads the same index_position of 1.
        Gallery60973_Content content = Robolectric.buildActivity(Gallery60973_Content.class, opened).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        awaitImages(photo);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(asset("wood.jpg")));
        // Position 1 must show wood.jpg at full size, neither another photo nor its thumbnail
        // file.
        assertFalse(shown.sameAs(asset("stone.jpg")) || shown.sameAs(asset("wood_thumb.jpg")));

        // clickMenuItem with android.R.id.home goes through onOptionsItemSelected, which returns
        // true once a parent class loads.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertEquals(Gallery60973.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    /** Long-presses the grid cell at the position and returns the entries of the context menu shown. */
    List<MenuItem> longPress(int position) {
        // performLongClick returns true only when the cell's long-click listener consumed the
        // press.
        assertTrue(recycler.getChildAt(position).performLongClick());
        // The context menu is expected as an AlertDialog whose list adapter yields MenuItem
        // objects.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            items.add((MenuItem) entries.getAdapter().getItem(i));
        }
        return items;
    }

    /** Chooses the context menu entry of the group (1 wallpaper, 3 share) on the photo at the position. */
    void choose(int position, int group) {
        List<MenuItem> items = longPress(position);
        for (int i = 0; i < items.size(); i++) {
            // Clicks every entry of the group, not just the first; with one entry per group this
            // is a single click.
            if (items.get(i).getGroupId() == group) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
            }
        }
        // Runs whatever the chosen action posted to the main looper before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the permission rationale, which must be a showing support-library
     * AlertDialog.
     */
    static void clickRationale(int button) {
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        ((android.support.v7.app.AlertDialog) rationale).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Raw bytes of a gallery asset, for byte-exact comparison with exported and shared files.
     */
    static byte[] assetBytes(String name) throws IOException {
        return RuntimeEnvironment.getApplication().getAssets().open("Gallery60973/gallery_0/" + name).readAllBytes();
    }

    /**
     * Where the app is expected to export a file: its own folder in the public Pictures directory.
     */
    static File exported(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Texture Wallpaper HD../" + name);
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() {
        List<MenuItem> items = longPress(2);
        assertEquals(2, items.size());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), items.get(0).getTitle().toString());
        assertEquals(1, items.get(0).getGroupId());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), items.get(1).getTitle().toString());
        assertEquals(3, items.get(1).getGroupId());
        // Both entries carry item id 2, the pressed position, so the handler knows which photo
        // they act on, while the group id selects the action.
        assertEquals(2, items.get(0).getItemId());
        assertEquals(2, items.get(1).getItemId());
    }

    @Test
    public void wallpaperWithPermissionExportsThePhotoAndOffersTheChooser() throws Exception {
        // With the grant in place, choosing wallpaper exports at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(1, 1);
        // The first export is named wallpaper.jpg and holds the asset's bytes unchanged.
        assertArrayEquals(assetBytes("wood.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
        // The exported path goes into MediaStore's _data column, and the recorded insert is where
        // the content Uri comes from.
        assertEquals(exported("wallpaper.jpg").getPath(),
                shadowOf(gallery.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // A second export takes the next free name, wallpaper1.jpg, and leaves the first file
        // untouched.
        choose(2, 1);
        assertArrayEquals(assetBytes("moss.jpg"), Files.readAllBytes(exported("wallpaper1.jpg").toPath()));
        assertArrayEquals(assetBytes("wood.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
    }

    @Test
    public void wallpaperWithoutPermissionAsksFirst() {
        String[] permission = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        choose(1, 1);
        // Without the grant, the choice only requests the permission.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Cleared so that the null check below proves a denied result starts nothing.
        shadowOf(gallery).clearNextStartedActivities();
        // An empty grant array counts as denied: nothing is exported and no chooser starts.
        gallery.onRequestPermissionsResult(2, permission, new int[0]);
        assertFalse(exported("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // A granted result for code 2 resumes the pending export of position 1 and opens the
        // chooser.
        gallery.onRequestPermissionsResult(2, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(exported("wallpaper.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogRequestsThePermissionOnlyOnOk() {
        // With a rationale due, the choice shows a dialog instead of requesting at once.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(1, 1);
        clickRationale(DialogInterface.BUTTON_NEGATIVE);
        // The negative button dismisses without any request, so the next choice shows the dialog
        // again.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        choose(1, 1);
        clickRationale(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserTheWallpaperIsWrittenAndTheChangeToastedOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes startActivity fail for intents that no activity resolves, so the
        // chooser cannot start and the app writes the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(1, 1);
        // The system wallpaper must hold the decoded asset of position 1.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(wallpaper.sameAs(asset("wood.jpg")));

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // Only the first change broadcast is toasted; the second leaves the count at 1.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheFullSizePhotoThroughTheProvider() throws Exception {
        // No storage grant is given, yet sharing must work, since the stream is read through the
        // resolver rather than from an exported file.
        choose(2, 3);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The resolver must open the shared Uri and yield the exact bytes of moss.jpg, the asset
        // of position 2.
        try (InputStream input = gallery.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes("moss.jpg"), input.readAllBytes());
        }
    }
}
