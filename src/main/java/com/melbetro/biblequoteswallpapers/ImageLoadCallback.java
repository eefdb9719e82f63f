package com.melbetro.biblequoteswallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands an image that {@link ImageCache} loaded to the view that asked for it
 */
public class ImageLoadCallback
{
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath)
    {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    /**
     * Sets the image only while the view's tag still names this path: a recycled view that now
     * waits for another photo is left alone.
     */
    public void onImageLoaded(BitmapDrawable drawable)
    {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
