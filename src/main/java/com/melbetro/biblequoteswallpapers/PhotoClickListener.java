package com.melbetro.biblequoteswallpapers;

/**
 * Receives taps on the photos of a gallery
 */
public interface PhotoClickListener
{
    void openPhotoDetail(int index);
}
