/*
 * Shows the photos listed in string-array resources as a RecyclerView grid or list, and lets the
 * user open a photo, set it as wallpaper or share it. Each row's view holder sends taps and
 * context-menu choices back to the activity through PhotoClickListener and the adapter position.
 * Setting a wallpaper first checks for external-storage write permission, then either streams the
 * asset straight to WallpaperManager or copies it into the public Pictures folder and offers it to
 * a "set as" chooser through its media store URI. The wallpaperPending flag is shared between the
 * direct-set paths and WallpaperChangeReceiver, which shows the success toast.
 */
package com.melbetro.biblequoteswallpapers;

import android.Manifest;
import android.app.AlertDialog;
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity displaying a photo gallery as a list or grid
 */
public class Gallery90868 extends AndromoActivity implements PhotoClickListener
{
    /**
     * Whether setting the device's wallpaper is supported
     */
    private static boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();

    /**
     * Whether sharing to outside apps is supported
     */
    private static boolean shareSupported = true;

    /**
     * {@link AndromoActivity.AdManager} used to determine if ads should be shown on this activity
     */
    private static AndromoActivity.AdManager adHelper = new AndromoActivity.AdManager();
    /**
     * -1 marks the id as not yet assigned; onCreate fills it from ProductIdProvider only while it
     * still holds -1.
     */
    int wallpaperGroupId = -1;
    private int lastIndex = -1;

    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Request code used by the rationale dialog's OK button; it is set to 2, the code
     * onRequestPermissionsResult handles, before the permission check runs.
     */
    int pendingRequestCode;
    /**
     * Adapter position taken from the context menu, kept so that setting the wallpaper can resume
     * once onRequestPermissionsResult reports that the permission was granted.
     */
    private int selectedPosition;

    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared either on
     * IOException or by the receiver after it shows the success toast. The chooser path never sets
     * it, so no toast follows that path.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Edge length in pixels of each square thumbnail, worked out in onCreate and passed to the
     * adapter.
     */
    private int columnWidth = 0;
    private int spanCount = 0;

    /**
     * Type of layout to use for displaying the list of photos (0 = list, 1 = grid)
     */
    private int layoutMode = 1;

    /**
     * Picks the column count and thumbnail size from the display, chooses the layout manager from
     * layoutMode, and attaches the adapter and banner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper change broadcasts
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperChangeReceiver, intentFilter);

        if (wallpaperGroupId == -1) {
            wallpaperGroupId = ProductIdProvider.getId(this);
        }

        // The recycler lookup below depends on the content view being in place; the null check
        // skips all list setup when the layout has no R.id.recycler.
        initViews();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Starts from a third of the shorter display side. For a 1080x1920 display this gives
            // min(360, 640) = 360, so the span count is 1080 / 360 = 3 with no rounding. For
            // 1920x1080 it gives 360, then 1920 / 360 = 5, and 5 < 5.33 raises the count to 6.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < (double) display.getWidth() / columnWidth)
                spanCount++;

            // Shares the width evenly across the columns, so a thumbnail is never wider than the
            // first estimate. For 1920 pixels and 6 columns, 1920 / 6 = 320. Integer division can
            // leave up to spanCount - 1 pixels unused.
            columnWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            // 0 selects a list and 1 a grid of spanCount columns; any other value falls back to a
            // list. columnWidth still sizes the thumbnails in list mode.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // create the photoAdapter and get the resources
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            // Spacing between cells is added only in grid mode.
            if (layoutMode == 1) {
                SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(this, 4.0f);
                recyclerView.addItemDecoration(spacingItemDecoration);
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // The same banner load runs again from loadAdBanner.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return adHelper.shouldShowAds(this, "none");
    }

    @Override
    protected final boolean isAdsEnabled()
    {
        // Always false for this activity, whatever shouldShowAds returns.
        return false;
    }

    @Override
    protected final void inflateContentView()
    {
        // The layout must provide R.id.recycler and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAdBanner()
    {
        super.loadAdBanner();

        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * The item id carries the adapter position and the group id selects the action: 1 sets the
     * wallpaper, 3 shares, and 2 is consumed with no action. PhotoViewHolder.onCreateContextMenu
     * sets up both values.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        if (position != ListView.INVALID_POSITION) {
            switch (item.getGroupId()) {
                default: {
                    return super.onContextItemSelected(item);
                }
                case 1: {
                    if (wallpaperSupported) {
                        // Records the position before any permission prompt so that the
                        // asynchronous grant can pick up the same photo.
                        pendingRequestCode = 2;
                        selectedPosition = position;

                        // Write access is needed because the chooser path copies the image into
                        // the public Pictures folder.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Both dialog buttons share one listener; only the positive button
                            // requests the permission, so Cancel just closes the dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery90868.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // The literal 2 equals pendingRequestCode and the case handled in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once without
                            // a callback.
                            setWallpaperFromAsset(selectedPosition);
                        }
                    }
                    // The event is consumed even when wallpapers are not supported.
                    return true;
                }
                case 2:
                {
                    return true;
                }
                case 3:
                {
                    if (shareSupported) {
                        Intent intent = null;

                        // Check for support again (in case the value was changed by a child class)
                        if (shareSupported) {

                            // Create intent to show the chooser dialog
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            // An empty path leaves the intent null, so nothing is launched.
                            String assetPath = getAssetPath(position);
                            if (assetPath != "") {
                                Uri uri = Uri.parse("content://com.melbetro.biblequoteswallpapers.provider.FileAssetProvider/" + assetPath);

                                intent.putExtra(Intent.EXTRA_STREAM, uri);

                                // Launch system dialog to choose an app to handle our intent
                                String title = getString(R.string.share_using);

                                intent = Intent.createChooser(intent, title);
                            } else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Maps an adapter index into the photo_files array and prefixes the asset folder. The adapter
     * draws thumbnails from a different array (photo_index_files), so the two arrays must match
     * index for index. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int index)
    {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery90868_photo_files);

        if (photoFiles[index] != "") {
            String assetPath = "Gallery90868/gallery_0/" + photoFiles[index];

            return assetPath;
        }

        // An empty string tells callers there is no file; every caller checks for it before using
        // the path.
        return "";
    }

    /**
     * Chooses between the chooser path and a direct stream into WallpaperManager.
     */
    private void setWallpaperFromAsset(int index)
    {
        if (wallpaperSupported) {
            // The chooser is used when the SDK level is at least Gingerbread or when
            // WallpaperHelper prefers the attach intent. Only otherwise is the asset streamed
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersAttachIntent()) {
                openWallpaperChooser(index);
            } else {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {

                    // Open input stream to file
                    try {
                        wallpaperPending = true;

                        Resources resources = getResources();

                        InputStream is = resources.getAssets().open(assetPath);
                        try {
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(is);
                        } finally {
                            // The stream is closed even when setStream throws.
                            is.close();
                        }
                    } catch (IOException e) {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports a copy, resolves its media store URI and offers it to apps that handle
     * ACTION_ATTACH_DATA.
     */
    private void openWallpaperChooser(int index)
    {
        if (wallpaperSupported) {
            String assetPath = getAssetPath(index);
            if (assetPath != "") {

                // Copy the image to the pictures folder and look up its media store URI
                Uri tempUri = exportImageToPictures(index, wallpaperSupported);
                // Null means the copy could not be written.
                if (tempUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri wallpaperUri = findOrInsertMediaUri(this, new File(tempUri.getPath()));

                // When no media store URI can be found or inserted, the method returns without any
                // message.
                if (wallpaperUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the media store URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser starts as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ignored) {
                        // Reached when no activity can handle the chooser.
                        handleActivityNotFoundException(assetPath);
                    }
                }
            }
        }
    }

    // Used when no app can handle the "set as" chooser: sets the wallpaper directly.
    private void handleActivityNotFoundException(String assetPath)
    {
        // When a system wallpaper picker exists, it is opened and the asset is not streamed, so
        // wallpaperPending stays as it was.
        if (WallpaperHelper.hasWallpaperPicker()) {
            WallpaperHelper.openWallpaperPicker(this);
        } else {
            // A NullPointerException in this block is caught and ignored, so no toast appears in
            // that case.
            try {
                if (assetPath != "") {

                    // Open input stream to file
                    try {
                        wallpaperPending = true;

                        Resources resources = getResources();

                        InputStream is = resources.getAssets().open(assetPath);
                        try {
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    private Uri exportImageToPictures(int index, boolean forWallpaper)
    {
        Uri result = null;

        String filePath = getAssetPath(index);
        if (filePath != "") {
            // Used only to take the last path segment, for example
            // "Gallery90868/gallery_0/abc.jpg" gives "abc.jpg".
            Uri uri = Uri.parse(filePath);

            if (uri != null) {
                String name = uri.getLastPathSegment();

                int extPos = name.lastIndexOf(".");
                // The extension keeps its dot, for example ".jpg".
                String ext = name.substring(extPos);

                // For wallpapers the base name becomes "wallpaper" and the extension is kept.
                // "abc.png" becomes "wallpaper" + ".png", which uniqueFileName turns into
                // wallpaper.png, wallpaper1.png and so on.
                if (forWallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = name.substring(name.lastIndexOf("."));

                        name = "wallpaper";
                    }
                }
                else if (name == null || "".equals(name))
                {
                    name = "image";
                    ext = ".jpg";
                }

                File file = null;

                // From Froyo on, the folder sits in the public Pictures directory; below that, the
                // path is built by hand from the external storage root. Both branches end the same
                // way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bible Quotes Wallpaper!");
                    // The folder is created on demand.
                    if (!picturesFolder.exists()) {
                        picturesFolder.mkdirs();
                    }

                    String path = picturesFolder.getAbsolutePath();
                    if (path != null) {
                        String fileName = uniqueFileName(path, name, ext);
                        if (fileName != null) {
                            Uri pictureUri = Uri.parse(fileName);
                            if (pictureUri != null) {
                                file = new File(pictureUri.getPath());
                                // result is set before the copy runs and reset to null in the
                                // catch block if the copy fails.
                                result = pictureUri;
                            }
                        }
                    }
                }
                else {
                    File picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bible Quotes Wallpaper!");
                    if (!picturesFolder.exists()) {
                        picturesFolder.mkdirs();
                    }

                    String path = picturesFolder.getAbsolutePath();
                    if (path != null) {
                        String fileName = uniqueFileName(path, name, ext);
                        if (fileName != null) {
                            Uri pictureUri = Uri.parse(fileName);
                            if (pictureUri != null) {
                                file = new File(pictureUri.getPath());
                                result = pictureUri;
                            }
                        }
                    }
                }

                if (file != null) {
                    // export file
                    try {
                        Resources resources = getResources();

                        // openFd works only for assets stored uncompressed in the APK. If it
                        // or the copy fails, the IOException is printed and null is returned.
                        AssetFileDescriptor afd = resources.getAssets().openFd(filePath);

                        copyAssetToFile(afd, file);

                        // Asks the media scanner to index the new file. findOrInsertMediaUri also
                        // inserts the file when the scan has not listed it yet.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));

                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    // Returns the media store URI of the file, adding the file to the media store if it is not listed yet.
    private static Uri findOrInsertMediaUri(Context context, File file){
        // Looks the file up in the external images table by its DATA path. If it is found with id
        // 42, the result is the images content URI with "/42" appended.
        String filePath = file.getAbsolutePath();

        String[] projection = { MediaStore.Images.ImageColumns._ID };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor is closed on both the found and the not-found paths.
        if (cursor != null) {
            cursor.close();
        }

        // The file is inserted only if it exists on disk; otherwise null is returned and the
        // caller does nothing.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private static String uniqueFileName(String path, String filename, String extension)
    {
        String file = filename + extension;
        File ret = new File(path, file);

        int counter = 0;
        while (ret.exists())
        {
            counter ++;
            file = filename + counter + extension;

            ret = new File(path, file);
        }

        return "file://" + path + File.separator + file;
    }

    /**
     * Copies the asset in 8192-byte chunks. Any IOException is printed and then rethrown to the
     * caller, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try  {
            byte[] buffer = new byte[8192];

            // Copy the asset file from AssetManager into FileOutputStream
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            // read returns -1 at end of stream; only the bytes actually read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Uses the position stored before the permission prompt.
                    setWallpaperFromAsset(selectedPosition);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery90868_activity_title);
    }

    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }

    @Override
    public final String[] getActivityClassNames()
    {
        Resources resources = getResources();

        return resources.getStringArray(R.array.activity_000_classes);
    }

    /**
     * Loads the detail activity by class name and passes the tapped position as "index_position".
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the stack. If the class cannot be
     * found, the tap is ignored.
     */
    @Override
    public final void openPhotoDetail(int index)
    {
        try
        {
            Class<?> c = Class.forName("com.melbetro.biblequoteswallpapers.Gallery90868_Content");
            Intent intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.start(this, intent);
        }
        catch (ClassNotFoundException e)
        {
            // Don't do anything
        }
    }

    /**
     * As an inner class it reads the activity's wallpaperPending. The success toast appears only
     * for a pending direct set, and clearing the flag keeps a second broadcast from repeating it.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Adapter for displaying photos in the gallery
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Shared cache that loads thumbnails by asset path.
         */
        private ImageCache imageLoader = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnail file names; the array's length is the item count.
         */
        int photoFilesArrayId = R.array.Gallery90868_photo_index_files;
        private final LayoutInflater inflater;
        /**
         * Width and height in pixels of each square thumbnail, taken from the activity's
         * columnWidth.
         */
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
        {
            super();

            inflater = LayoutInflater.from(context);

            // Grab an image loader
            imageLoader = ImageCache.getInstance(context);

            resources = context.getResources();

            photoFiles = resources.getStringArray(photoFilesArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Create a view for the photoAdapter to use to display a thumbnail
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            View photoView = inflater.inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the thumbnail size and listener when it is created, not when it is
            // bound.
            return new PhotoViewHolder(photoView, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            final PhotoViewHolder imageHolder = (PhotoViewHolder) holder;
            if (imageHolder != null && imageHolder.thumbnail != null)
            {
                // Uses the same folder prefix as getAssetPath.
                final String assetPath = "Gallery90868/gallery_0/" + photoFiles[position];

                // Try to set the thumbnail from cache.
                ImageLoadCallback callback = new ImageLoadCallback(imageHolder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for. A cache hit sets the
                // drawable at once and clears the tag. On a miss getDrawable returns null, and the
                // tag and callback stay with the view.
                imageHolder.thumbnail.setTag(assetPath);

                final BitmapDrawable cachedImage = imageLoader.getDrawable(assetPath, callback);
                if (cachedImage != null)
                {
                    imageHolder.thumbnail.setImageDrawable(cachedImage);
                    imageHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Sizes the thumbnail and turns taps and long presses into calls that carry the adapter
         * position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);

                this.listener = listener;
                itemView.setOnClickListener(this);
                // The context menu is registered only when at least one of its actions is
                // available.
                if (wallpaperSupported || shareSupported) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Makes the thumbnail a square of thumbnailSize pixels.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view)
            {
                if (listener != null) {
                    // The position is passed on as-is; it can be RecyclerView.NO_POSITION (-1)
                    // when the holder is no longer bound.
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperSupported) {
                    // Group 1 means wallpaper, and the item id carries the position that
                    // onContextItemSelected reads back. Group 3 below means share.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareSupported) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
