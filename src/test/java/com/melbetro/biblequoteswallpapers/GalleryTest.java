/*
 * Robolectric tests of the gallery screen. They cover the title, the hidden ad area, the column
 * count and spacing, thumbnail loading through ImageCache and ImageLoadCallback, the long-press
 * menu, a tap opening Gallery90868_Content on the full photo, and sharing through
 * FileAssetProvider. The static helpers start the activity, reach a grid cell or its context menu,
 * wait for an image decoded off the main thread, and read assets; WallpaperTest reuses them.
 */
package com.melbetro.biblequoteswallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * Full photos in this folder are named photo_N.jpg, with N one above the adapter position:
     * position 2 opens photo_3.jpg, and position 1 shares photo_2.jpg.
     */
    static final String GALLERY = "Gallery90868/gallery_0/";

    static Gallery90868 startGallery()
    {
        // setup() takes the activity through create, start, resume and visible, so the grid's view
        // holders exist when a test looks them up.
        return Robolectric.buildActivity(Gallery90868.class).setup().get();
    }

    static View cell(Gallery90868 gallery, int position)
    {
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws NullPointerException for such a cell.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The context menu a long press on the cell shows */
    static ContextMenuBuilder contextMenu(Gallery90868 gallery, int position)
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // createContextMenu asks the cell's context-menu listeners to fill the menu, as a long
        // press would, without showing it.
        cell(gallery, position).createContextMenu(menu);
        return menu;
    }

    static void awaitImage(ImageView view) throws InterruptedException
    {
        // Polls up to 500 times, 10 ms apart, about five seconds in all. The sleep lets the loader
        // thread decode, and idling the main looper runs the callback it posted.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if no image arrived within that time.
        assertNotNull(view.getDrawable());
    }

    static byte[] read(InputStream in) throws IOException
    {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    static byte[] asset(String path) throws IOException
    {
        // Returns the raw bytes of an asset, so it can be compared byte for byte with what the app
        // wrote or served.
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    @Test
    public void opensGalleryWithLoadedThumbnailsInAGrid() throws Exception
    {
        Gallery90868 gallery = startGallery();

        assertEquals(gallery.getString(R.string.Gallery90868_activity_title), gallery.getTitle().toString());
        // The ad area must stay GONE, since no banner is ever shown.
        assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // The default 320x470 screen: a 106 column fits 3.02 times, rounded up to 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // The gallery holds four photos, so four cells.
        assertEquals(4, recycler.getAdapter().getItemCount());
        // 4dp between cells, 2 on each side: 2 px each at the default density.
        assertEquals(4, cell(gallery, 1).getLeft() - cell(gallery, 0).getRight());
        for (int position = 0; position < 4; position++) {
            ImageView thumbnail = cell(gallery, position).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            awaitImage(thumbnail);
            // A tag still set here would mean the view is still waiting for a load.
            assertNull(thumbnail.getTag());
        }

        // A later bind takes the image from the cache at once.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(2);
        ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        Drawable loaded = thumbnail.getDrawable();
        // Clearing the drawable first makes the check below prove that the rebind set it again.
        thumbnail.setImageDrawable(null);
        recycler.getAdapter().bindViewHolder(holder, 2);
        // assertSame shows that the very drawable the cache holds came back, rather than a fresh
        // decode.
        assertSame(loaded, thumbnail.getDrawable());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void columnsThatDivideTheWidthEvenlyAreNotRoundedUp()
    {
        RecyclerView recycler = startGallery().findViewById(R.id.recycler);

        // At 360 px wide and density 1, three columns of 120 fill the width exactly: 3 × 120 =
        // 360.
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(120, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void imageLoadedForAPathLeavesAViewThatNowWaitsForAnotherAlone()
    {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view now waits for photo 2, as a recycled cell does when it is rebound before the
        // photo 1 load finishes.
        view.setTag(GALLERY + "photo_2_thumb.jpg");

        new ImageLoadCallback(view, GALLERY + "photo_1_thumb.jpg")
                .onImageLoaded(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        // The photo 1 image must not land, and the tag must stay in place for the pending photo 2
        // load.
        assertNull(view.getDrawable());
        assertEquals(GALLERY + "photo_2_thumb.jpg", view.getTag());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto()
    {
        ContextMenuBuilder menu = contextMenu(startGallery(), 2);

        assertEquals("Photo", menu.getHeaderTitle().toString());
        // Both items carry item id 2, the long-pressed position, and differ only by group id: 1
        // for wallpaper and 3 for share.
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        MenuItem share = menu.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals("Share", share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void tapOpensTheFullSizePhotoOnTheDetailScreen() throws Exception
    {
        Gallery90868 gallery = startGallery();

        cell(gallery, 2).performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery90868_Content.class.getName(), intent.getComponent().getClassName());
        // The extra carries the tapped adapter position, not a file name.
        assertEquals(2, intent.getIntExtra("index_position", -1));
        // The detail screen is built from that very intent, so the extra reaches it as a real
        // launch would pass it.
        Gallery90868_Content detail = Robolectric.buildActivity(Gallery90868_Content.class, intent).setup().get();
        // Gallery90868_Content sets its ImageView as the whole content view, so the image view is
        // the first child of android.R.id.content.
        ImageView photo = (ImageView) ((FrameLayout) detail.findViewById(android.R.id.content)).getChildAt(0);
        awaitImage(photo);
        Bitmap third = BitmapFactory.decodeStream(detail.getAssets().open(GALLERY + "photo_3.jpg"));
        // sameAs compares pixels, because the screen's bitmap comes from a separate decode of
        // photo_3.jpg.
        assertTrue(third.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
    }

    @Test
    public void shareSendsThePhotoThroughTheAppsOwnProvider() throws Exception
    {
        Gallery90868 gallery = startGallery();

        // Item 1 is Share; passing it to onContextItemSelected acts as tapping it.
        gallery.onContextItemSelected(contextMenu(gallery, 1).getItem(1));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared URI through the content resolver must reach FileAssetProvider and
        // return photo_2.jpg, the photo at position 1, byte for byte.
        assertArrayEquals(asset(GALLERY + "photo_2.jpg"), read(gallery.getContentResolver().openInputStream(stream)));
        assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
    }

    @Test
    public void aUriNamingNoAssetIsNotFound() throws Exception
    {
        // The URI uses the provider's authority, but its path names no asset; openFd's IOException
        // must reach the caller as FileNotFoundException.
        Uri missing = Uri.parse("content://com.melbetro.biblequoteswallpapers.provider.FileAssetProvider/" + GALLERY + "missing.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(missing);
            fail("opened an asset that does not exist");
        } catch (FileNotFoundException expected) {
        }
    }
}
