package com.melbetro.biblequoteswallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Tells how this Android version sets a wallpaper, and opens the system wallpaper picker
 */
public final class WallpaperHelper
{
    /**
     * The "set as" chooser (ACTION_ATTACH_DATA) is used from Android 2.3 (API 9) on.
     */
    public static boolean prefersAttachIntent()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * The system wallpaper picker came with live wallpapers in Android 2.1 (API 7).
     */
    public static boolean hasWallpaperPicker()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static void openWallpaperPicker(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
