/*
 * Shows the photos bundled in the app's assets as a grid of square thumbnails. A tap opens a
 * detail activity at the tapped position, and a long press opens a context menu for setting the
 * photo as wallpaper or sharing it. Setting a wallpaper first checks the storage permission,
 * keeping the chosen index in pendingItemPosition until the result arrives. It then either streams
 * the asset straight to WallpaperManager, or copies it into the public Pictures folder, gets a
 * MediaStore content URI for the copy and offers it through an ACTION_ATTACH_DATA chooser. The
 * wallpaperPending flag is shared with WallpaperReceiver: it is set before a direct stream, and
 * the receiver shows a success toast on the next wallpaper-changed broadcast.
 */
package com.elnorix.TexturesHDBackgroundsAG;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery60973 extends AndromoActivity implements ItemClickListener {

    /**
     * Read once when the class loads. It gates the wallpaper menu entry, both wallpaper methods
     * and the holder's context menu listener, and it is also passed as useWallpaperName. It is
     * static so the static nested ThumbnailHolder can read it.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Also read by the static ThumbnailHolder. Together with wallpaperEnabled it decides whether
     * long presses open a menu at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Shared by every instance of this activity. It is used here only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();
    GalleryAdapter adapter;
    /**
     * -1 means "not set yet". onCreate replaces it with the configured start index.
     */
    int pendingIndex = -1;
    private int lastPosition = -1;
    /**
     * True only between a direct WallpaperManager.setStream call and either its failure or the
     * next wallpaper-changed broadcast, so the receiver toasts only while a set is in progress.
     */
    private boolean wallpaperPending = false;
    /**
     * The same final instance is registered in onCreate and unregistered in onDestroy, as
     * unregisterReceiver requires.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are computed in onCreate from the display size. The width becomes the square
     * thumbnail edge handed to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a GridLayoutManager with spacing decoration. 0 or any other value gives a plain
     * vertical list.
     */
    private int layoutType = 1;
    /**
     * Holds the photo index across the asynchronous permission request, so
     * onRequestPermissionsResult can finish the wallpaper action the menu started.
     */
    private int pendingItemPosition;
    /**
     * Set to 2 before the rationale dialog, whose listener reads it later. It matches case 2 in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Exports a photo from the app's assets to Media storage for setting as wallpaper.
     * @param index The index of the photo to export
     * @param useWallpaperName True if the file name should be 'wallpaper' with an incrementing index,<br/>
     *                         false if the file name should be sourced from the asset's file name
     * @return The Uri of the exported file
     */
    private Uri exportToPictures(int index, boolean useWallpaperName) {
        File exportedFile = null;
        Uri mediaUri = null;
        // The result is relative to the assets root, e.g. "Gallery60973/gallery_0/<name>", or
        // empty when the array entry is empty.
        String assetFileName = getAssetPath(index);
        if (assetFileName != "") {
            Uri assetUri = Uri.parse(assetFileName);
            if (assetUri != null) {
                // For ".../gallery_0/stone.jpg" this yields "stone.jpg", and the substring from
                // the last dot yields ".jpg".
                String imageFileName = assetUri.getLastPathSegment();
                int extPos = imageFileName.lastIndexOf(".");
                String extension = imageFileName.substring(extPos);
                String fileName = imageFileName;
                // In wallpaper mode the base name becomes "wallpaper" and the asset's extension is
                // kept, so uniqueFilePath produces names such as "wallpaper.jpg".
                if (useWallpaperName) {
                    if (imageFileName != null && !"".equals(imageFileName)) {
                        fileName = "wallpaper";
                        extPos = imageFileName.lastIndexOf(".");
                        extension = imageFileName.substring(extPos);
                    } else {
                        // Fall back to 'wallpaper' and '.jpg'
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }

                } else if (imageFileName == null || "".equals(imageFileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                Resources resources = getResources();
                AssetManager am = resources.getAssets();
                File outputDir;
                // From FROYO on, the public Pictures directory comes from the platform. Older
                // builds assemble the same "Pictures" subpath under the external storage root by
                // hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Texture Wallpaper HD..");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Texture Wallpaper HD..");
                }
                // If the folder cannot be created, the FileOutputStream in copyAsset fails. The
                // IOException branch below then clears mediaUri.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                String exportedFileName = outputDir.getAbsolutePath();
                if (exportedFileName != null) {
                    exportedFileName = uniqueFilePath(exportedFileName, fileName, extension);
                }
                if (exportedFileName != null) {
                    // The Uri is assigned before the copy and cleared if the copy fails.
                    mediaUri = Uri.parse(exportedFileName);
                    if (mediaUri != null) {
                        exportedFile = new File(mediaUri.getPath());
                    }
                }
                if (exportedFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package. For a compressed asset it throws, and this method returns null.
                        AssetFileDescriptor afd = am.openFd(assetFileName);
                        copyAsset(afd, exportedFile);
                        // Asks the system media scanner to index the new file so gallery apps and
                        // MediaStore can see it. The scan runs asynchronously.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                        // A null return makes setWallpaperWithChooser show the failure toast and
                        // stop.
                        mediaUri = null;
                    }
                }
            }
        }
        return mediaUri;
    }

    /**
     * Queries MediaStore for the image row whose DATA column equals the file's absolute path, and
     * builds a content URI from its _ID (for _ID 42: EXTERNAL_CONTENT_URI + "/42"). With no
     * matching row, it inserts a row holding only DATA if the file exists, returning the inserted
     * row's URI, and returns null otherwise. The insert covers the case where the asynchronous
     * scan started by exportToPictures has not yet added the file.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query
                (
                        Images.Media.EXTERNAL_CONTENT_URI
                                , new String[] { Images.Media._ID }
                                , Images.Media.DATA + "=? "
                                , new String[] { filePath }
                                , null
                );
        // moveToFirst is false for an empty cursor. If several rows share the path, the first one
        // is used.
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(Images.Media._ID));
            // The cursor is closed on both the found and not-found paths before returning.
            c.close();

            return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else {
            if (c != null) c.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(Images.Media.DATA, filePath);
                return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                return null;
            }
        }
    }

    private static String uniqueFilePath(String folderPath, String baseFileName, String fileExtension) {
        int n = 0;

        String fileName = baseFileName + fileExtension;

        File file = new File(folderPath, fileName);
        while (file.exists()) {
            n++;
            fileName = baseFileName + n + fileExtension;
            file = new File(folderPath, fileName);
        }

        // A file URI string is returned, not a bare path. The caller parses it with Uri.parse.
        return "file://" + folderPath + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. IOExceptions are logged and
     * rethrown, so exportToPictures can report failure by returning null.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            int len;
            // read returns -1 at end of stream. Only len bytes are written because the last chunk
            // is usually shorter than the buffer.
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (input != null) input.close();
                // Closing the BufferedOutputStream flushes its remaining bytes. Without this, the
                // tail of the image would never reach the file.
                if (output != null) output.close();
            }
            catch(IOException e1) {
                e1.printStackTrace();
                throw e1;
            }
        }
    }

    /**
     * Get the asset path of the photo with the specified index, or an empty string.
     * @param index The index of the photo
     */
    private String getAssetPath(int index) {
        final Resources resources = getResources();
        // Grid positions come from the adapter, which lists Gallery60973_photo_index_files, and
        // are used as indexes into this array, so the two arrays are matched by position. An index
        // outside the array throws ArrayIndexOutOfBoundsException.
        final String[] photoNames = resources.getStringArray(R.array.Gallery60973_photo_files);
        if (photoNames[index] != "") {
            // The prefix is the same one GalleryAdapter.onBindViewHolder uses for thumbnails.
            return "Gallery60973/gallery_0/" + photoNames[index];
        }
        return "";
    }

    /**
     * Set the specified photo as the device's wallpaper.
     * Before calling this method, ensure the necessary file permission has been granted by calling ActivityCompat.requestPermissions()
     * @param index The index of the photo to set as wallpaper
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // The direct stream is used only before GINGERBREAD, and only when
            // LegacyWallpaperHelper.preferChooser() is false. Every other case goes through the
            // chooser.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.preferChooser()) {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so that the wallpaper-changed
                        // broadcast triggered by the set finds it true and shows the success
                        // toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                    }
                    catch (IOException e) {
                        // On failure the flag is cleared, so a later, unrelated wallpaper change
                        // shows no success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                setWallpaperWithChooser(index);
            }
        }
    }

    /**
     * Set the specified photo as the device's wallpaper with a chooser dialog.
     * Before calling this method, ensure the necessary file permission has been granted by calling
     * ActivityCompat.requestPermissions()
     * @param index The index of the photo to set as wallpaper
     */
    private void setWallpaperWithChooser(int index) {
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                // useWallpaperName receives wallpaperEnabled, which is always true inside this
                // branch, so the exported copy is named "wallpaper" plus the asset's extension,
                // e.g. "wallpaper.jpg", then "wallpaper1.jpg" once that exists.
                Uri mediaUri = exportToPictures(index, wallpaperEnabled);
                // Export failures, whether from an empty asset name, a failed copy or a failed
                // openFd, all end here with a toast.
                if (mediaUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                // Turns the file URI from the export into a MediaStore content URI for the intent
                // below.
                Uri contentUri = findMediaUri(this, new File(mediaUri.getPath()));
                if (contentUri != null) {
                    // ACTION_ATTACH_DATA offers the image to apps that can use it, such as
                    // wallpaper setters. The "mimeType" extra repeats the intent's type.
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(contentUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // These grants let the chosen app open the content URI.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent destIntent = Intent.createChooser(wallpaperIntent, getResources().getString(R.string.set_as_chooser_title));
                    // NEW_TASK runs the chooser in its own task rather than this activity's.
                    destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(destIntent);
                    }
                    catch(ActivityNotFoundException e) {
                        // With no app to handle the chooser, a LegacyWallpaperHelper alternative
                        // is tried first. Otherwise the asset is streamed directly, as in
                        // setWallpaper's legacy branch.
                        if (LegacyWallpaperHelper.hasAlternative()) {
                            LegacyWallpaperHelper.startAlternative(this);
                        }
                        else {
                            try {
                                if (assetPath != "") {
                                    wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(stream);
                                    stream.close();
                                }
                            } catch (IOException e2) {
                                // Set wallpaper error
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e3) {
                                // Received when run in emulator
                                wallpaperPending = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /* *************
    * ITEM CLICK of recycler view
    * Takes user to the next activity.
     ***************/
    @Override
    public final void onItemClick(int position) {
        Class<?> nextClass = null;
        try {
            // The detail activity is loaded by name. If the class is missing, the exception is
            // swallowed and the tap does nothing.
            nextClass = Class.forName("com.elnorix.TexturesHDBackgroundsAG.Gallery60973_Content");
            final Intent nextIntent = new Intent(this, nextClass);

            // CLEAR_TOP reuses an existing detail activity in the task and finishes any activities
            // above it.
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The holder passes its adapter position unchecked, so this extra can be
            // RecyclerView.NO_POSITION (-1).
            nextIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, nextIntent);

        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
		// The activity title resource also labels this screen in analytics.
		return getString(R.string.Gallery60973_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed type label reported to analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Used by the superclass's navigation as this activity's possible parents.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared NavigationHelper whether a parent exists, passing the "material"
        // argument it expects.
        return helper.hasParentActivity(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Override onContextItemSelected to handle context menu item selections.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu. NO_POSITION means the
        // holder had no position when the menu was built, so the superclass handles it.
        int photoIndex = item.getItemId();
        if (photoIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
        // consumed without doing anything. Other groups fall through to the superclass.
        switch (item.getGroupId()) {
            case 1:
                // Set as Wallpaper
                if(wallpaperEnabled) {
                    // Call setWallpaper once the storage permission has been granted
                    permissionRequestCode = 2;
                    // Saved before any request so onRequestPermissionsResult can resume with the
                    // same photo.
                    pendingItemPosition = photoIndex;
                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    // With the permission already granted, setWallpaper runs immediately.
                    // Otherwise the rationale dialog or a direct request follows, and the
                    // wallpaper is set later in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            // Show an explanation
                            String message = getString(R.string.file_save_permission_request);

                            // One listener serves both buttons. Only the positive button requests
                            // the permission; cancel just closes the dialog.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                        ActivityCompat.requestPermissions(Gallery60973.this,
                                                new String[] { permission },
                                                permissionRequestCode);
                                    }
                                }
                            };

                            new AlertDialog.Builder(this).setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        }
                        else {
                            // Request a permission
                            ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
                        }
                    }
                    else {
                        // Permission is granted, it's safe to set the wallpaper
                        setWallpaper(pendingItemPosition);
                    }
                }
                // The menu event counts as handled even while the permission request is still
                // pending.
                return true;

            case 2:
                return true;

            case 3:
                // Share
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // For an empty asset name, shareIntent is set to null below and nothing is
                        // started.
                        String assetPath = getAssetPath(photoIndex);
                        if (assetPath != "") {
                            // Builds a content URI on this app's FileAssetProvider authority with
                            // the asset path appended, e.g.
                            // ".../FileAssetProvider/Gallery60973/gallery_0/<name>". The type is
                            // always image/jpeg, whatever the extension.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elnorix.TexturesHDBackgroundsAG.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if(shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // A new instance always starts at -1, so this branch always runs on creation.
        if (pendingIndex == -1) {
            pendingIndex = ActivityConfig.getStartIndex(this);
        }

        setToolbarTitle(R.string.Gallery60973_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            // Determine the size of grid entries we need to fit the screen.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;

            // Tells RecyclerView that adapter changes do not change its own size.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The column width becomes both the width and height of each thumbnail, and this
            // activity receives the item clicks.
            adapter = new GalleryAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        /*  Requests an ad to be placed on the page */
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the ad request from onCreate when the superclass signals a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the receiver registered in onCreate. Otherwise the activity's receiver would
        // stay registered after destruction.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here. Other codes go to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, perform the earlier (interrupted) action
                    setWallpaper(pendingItemPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Called by the superclass to inflate this screen's layout, which holds the recycler and
        // the ad container.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter which provides views for the grid of photo thumbnails.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailHolder> {

        /**
         * Handed to every holder so clicks reach the activity's onItemClick.
         */
        private ItemClickListener itemClickListener;

        /**
         * Obtained from ImageLoader.getInstance, so the loader is shared rather than created per
         * adapter.
         */
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        /**
         * The thumbnail file names. Its length is the item count, and its positions are the
         * indexes used for full-size photos.
         */
        String[] photoNames;
        /**
         * Edge length in pixels of the square thumbnails.
         */
        private int thumbnailSize;
        int arrayResId = R.array.Gallery60973_photo_index_files;
        Resources resources;

        /**
         * Create an adapter with specified view size.
         *
         * @param context       The <code>Context</code> in which this adapter will
         *                      create its views.
         * @param thumbnailSize The size of thumbnails(both width and height) in pixels
         */
        public GalleryAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(final ThumbnailHolder holder, int position) {
            // A cell without a thumbnail view is left unbound.
            if ((holder != null) && (holder.thumbnail != null)) {
                ImageView thumbnail = holder.thumbnail;
                final String assetPrepend = "Gallery60973/gallery_0/";
                final String assetPath = assetPrepend + photoNames[position];
                final BitmapDrawable drawable;
                ImageLoadCallback loadCallback = new ImageLoadCallback(thumbnail, assetPath);
                // The tag records which asset the view is waiting for, and ImageLoadCallback gets
                // the same view and path. A recycled view gets a new tag on each bind.
                thumbnail.setTag(assetPath);
                // A non-null result is shown at once and the tag is cleared. On null, the view
                // keeps its tag and the image is left to loadCallback.
                drawable = imageLoader.loadDrawable(assetPath, loadCallback);
                if (drawable != null) {
                    thumbnail.setImageDrawable(drawable);
                    thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the entry gets proper layout params. attachToRoot is false
            // because RecyclerView attaches the view itself.
            View rootLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(rootLayout, thumbnailSize, this.itemClickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener = null;

            public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener clickListener) {

                super(itemView);
                this.clickListener = clickListener;
                // The whole cell, not just the image, receives the tap.
                itemView.setOnClickListener(this);

                // With both actions disabled, no listener is set and long presses show no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces a square of thumbnailSize on each side, e.g. 250x250 with four
                    // columns on a 1000 px wide display.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }

            }

            /**
             * Handle clicks on grid cells
             */
            @Override
            public final void onClick(View view) {

                if (this.clickListener != null) {
                    // getAdapterPosition can be NO_POSITION while the adapter's data is changing.
                    // It is passed on unchanged.
                    final int position = getAdapterPosition();
                    this.clickListener.onItemClick(position);
                }
            }

            /**
             * Called when the context menu for this view is being built.
             * @param contextMenu the context menu for the view being created
             * @param view the view that has the context menu being displayed and which is about to be created
             * @param info the extra information about the item for which the context menu should be shown<br/>
             *             *      (some view's may have more than one context menu)
             */
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo info) {

                // The position is stored as each menu item's id. onContextItemSelected reads it
                // back as the photo index and hands NO_POSITION to the superclass.
                final int position = getAdapterPosition();

                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // The group ids 1 and 3 are the values onContextItemSelected switches on. Both
                    // items use order 0, so they appear in the order they are added.
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    /**
     * A receiver whose onReceive method is called when the wallpaper is changed
     * after being set by this app.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        /**
         * An inner class, so it reads and clears the activity's wallpaperPending flag. Each set
         * therefore produces at most one success toast.
         */
        @Override public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
