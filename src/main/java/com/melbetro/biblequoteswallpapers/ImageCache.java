package com.melbetro.biblequoteswallpapers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the app's decoded asset images in memory, and loads a missing one off the main thread
 */
public final class ImageCache
{
    private static final Executor loader = Executors.newSingleThreadExecutor();
    private static ImageCache instance;

    private final Context application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Holds up to an eighth of the heap; the least recently used images go first.
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8))
    {
        @Override
        protected int sizeOf(String assetPath, BitmapDrawable drawable)
        {
            return drawable.getBitmap().getByteCount();
        }
    };

    private ImageCache(Context application)
    {
        this.application = application;
    }

    /**
     * The one cache of the running app
     */
    public static synchronized ImageCache getInstance(Context context)
    {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ImageCache(application);
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset, or null after starting to load it: the loaded image is
     * cached and handed to the callback on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback)
    {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached == null) {
            loader.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try (InputStream in = application.getAssets().open(assetPath)) {
                        final BitmapDrawable loaded = new BitmapDrawable(application.getResources(), BitmapFactory.decodeStream(in));
                        cache.put(assetPath, loaded);
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onImageLoaded(loaded);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return cached;
    }
}
