/*
 * Shows one full-size photo. It looks up the photo's asset path in the Gallery90868_photo_files
 * array and asks ImageCache for it. A cached image is shown at once; otherwise the image is shown
 * when ImageLoadCallback receives it on the main thread.
 */
package com.melbetro.biblequoteswallpapers;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen: shows the full-size photo at the extra index_position
 */
public class Gallery90868_Content extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ImageView photo = new ImageView(this);
        setContentView(photo);

        // Without the extra, the first photo shows. An index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        int index = getIntent().getIntExtra("index_position", 0);
        String assetPath = "Gallery90868/gallery_0/" + getResources().getStringArray(R.array.Gallery90868_photo_files)[index];

        // The tag must be set before the request, because ImageLoadCallback sets the image only
        // while the tag names this path.
        photo.setTag(assetPath);
        BitmapDrawable cachedImage = ImageCache.getInstance(this).getDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        if (cachedImage != null) {
            photo.setImageDrawable(cachedImage);
            // A null tag marks that this view no longer waits for a load.
            photo.setTag(null);
        }
    }
}
