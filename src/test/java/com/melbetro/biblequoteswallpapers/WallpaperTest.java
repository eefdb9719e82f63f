/*
 * Robolectric tests of the "Set as wallpaper" menu action. They cover copying the photo into a
 * public Pictures folder, registering it in the media store, opening the "Set as" chooser on its
 * entry, the storage permission request and its rationale dialog, the fallback to the system
 * wallpaper picker, and the pre-2.3 path that writes straight to WallpaperManager and reports the
 * change once. Before each test a test media store is registered under the media authority and the
 * gallery is started; GalleryTest's helpers open menus and read assets.
 */
package com.melbetro.biblequoteswallpapers;

import static com.melbetro.biblequoteswallpapers.GalleryTest.GALLERY;
import static com.melbetro.biblequoteswallpapers.GalleryTest.asset;
import static com.melbetro.biblequoteswallpapers.GalleryTest.contextMenu;
import static com.melbetro.biblequoteswallpapers.GalleryTest.read;
import static com.melbetro.biblequoteswallpapers.GalleryTest.startGallery;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
    /**
     * The media store of a device with legacy storage (target SDK 28 and below): it lists files by
     * their path, which Robolectric's own media store, on Android 15's rules, refuses.
     */
    public static class LegacyMediaStore extends ContentProvider
    {
        /**
         * Stores paths in insertion order. An entry's id is its index plus 1, so the first insert
         * gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            // The looked-up path must arrive as the first selection argument; a path never
            // inserted yields an empty cursor.
            int index = paths.indexOf(selectionArgs[0]);
            if (index >= 0) {
                cursor.addRow(new Object[] {index + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // Records the DATA column, which is the file's path, and returns the table URI with
            // the new id appended, so the second insert ends in /2.
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri)
        {
            // These tests need only query and insert, so the remaining methods return empty
            // answers.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    /**
     * Kept so that a test can map a media id back to the file path the activity inserted.
     */
    LegacyMediaStore mediaStore;
    Gallery90868 gallery;

    @Before
    public void startGalleryOnADeviceWithLegacyStorage()
    {
        // MediaStore URIs use the authority media, so registering under it routes the activity's
        // media store calls here.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        gallery = startGallery();
    }

    void grantStorage()
    {
        // With WRITE_EXTERNAL_STORAGE granted, the wallpaper action copies the photo at once
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void chooseWallpaper(int position)
    {
        // Item 0 of the long-press menu is "Set as wallpaper".
        gallery.onContextItemSelected(contextMenu(gallery, position).getItem(0));
    }

    /** Asserts that the "set as" chooser opened on the media store entry of the file, and returns that file */
    File assertSetAsChooserOpened(int mediaId)
    {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The intent's data is the external images URI with the media id appended. That id minus 1
        // indexes the paths the activity inserted.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId), attach.getData());
        return new File(mediaStore.paths.get(mediaId - 1));
    }

    @Test
    public void wallpaperCopiesThePhotoAndOpensTheSetAsChooserOnIt() throws Exception
    {
        grantStorage();
        // The copies land in a folder of this name inside the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bible Quotes Wallpaper!");

        chooseWallpaper(0);
        assertEquals(new File(folder, "wallpaper.jpg"), assertSetAsChooserOpened(1));
        chooseWallpaper(3);
        // The second copy gets a new name, wallpaper1.jpg, and media id 2, rather than reusing
        // wallpaper.jpg.
        assertEquals(new File(folder, "wallpaper1.jpg"), assertSetAsChooserOpened(2));

        // Position 0 holds photo_1.jpg and position 3 holds photo_4.jpg, each copied byte for
        // byte.
        assertArrayEquals(asset(GALLERY + "photo_1.jpg"), Files.readAllBytes(folder.toPath().resolve("wallpaper.jpg")));
        assertArrayEquals(asset(GALLERY + "photo_4.jpg"), Files.readAllBytes(folder.toPath().resolve("wallpaper1.jpg")));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to index the newest copy.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(new File(folder, "wallpaper1.jpg").getPath(), broadcasts.get(broadcasts.size() - 1).getData().getPath());
    }

    @Test
    public void withoutStorageAccessThePermissionIsRequestedAndItsAnswerDecides()
    {
        chooseWallpaper(1);

        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Without the grant, choosing the wallpaper only requests the permission, with request
        // code 2.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Clears every activity started so far, so the null check below sees only what the denial
        // starts.
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // A grant under the same request code resumes the copy, which opens the chooser on media
        // id 1.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("wallpaper.jpg", assertSetAsChooserOpened(1).getName());
    }

    @Test
    public void afterARefusalTheRationaleShowsAndItsOkButtonRequestsThePermission()
    {
        // Reporting that the rationale should show mimics an earlier refusal of the permission.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        chooseWallpaper(1);

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        // The rationale dialog shows file_save_permission_request before any request is made.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click's request goes through the main looper, so it runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserTheSystemWallpaperPickerOpens()
    {
        grantStorage();
        // With checkActivities(true), starting an intent that no registered activity handles
        // throws. The only activity registered is the picker below, so the "Set as" chooser cannot
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName picker = new ComponentName("com.android.wallpaper", "com.android.wallpaper.Picker");
        shadowOf(gallery.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // startActivity treats implicit intents as having CATEGORY_DEFAULT, so the filter needs
        // that category for the picker to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(gallery.getPackageManager()).addIntentFilterForActivity(picker, filter);

        chooseWallpaper(2);

        // The screen fell back to the system picker.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    /**
     * The device's wallpaper, in place of Robolectric 4.18.1's own WallpaperManager shadow, which
     * names an Android 16 class that SDK 35 lacks and so fails to load.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper
    {
        /**
         * Holds the bytes last passed to setStream, so a test can compare them with the asset.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream stream, Rect visibleCrop, boolean allowBackup, int which) throws IOException
        {
            // Reads the whole stream and returns 1 as the new wallpaper's id; the crop, backup
            // flag and target are ignored.
            wallpaper = read(stream);
            return 1;
        }
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void aWallpaperThisScreenSetIsReportedOnce() throws Exception
    {
        grantStorage();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A wallpaper change that this screen did not make shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Before Android 2.3 the photo is written straight to WallpaperManager.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around the wallpaper call and restored in finally, so a failure
        // cannot leave later tests running on FROYO.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.FROYO);
        try {
            chooseWallpaper(2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // No chooser starts on this path: the photo went straight to WallpaperManager.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Position 2 is photo_3.jpg, written byte for byte.
        assertArrayEquals(asset(GALLERY + "photo_3.jpg"), DeviceWallpaper.wallpaper);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // Of the two change broadcasts, only one brings a toast: the first reports the wallpaper
        // this screen set, and the second is handled like the earlier change that the screen did
        // not make.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(gallery.getString(R.string.wallpaper_set_successfully)));
    }
}
