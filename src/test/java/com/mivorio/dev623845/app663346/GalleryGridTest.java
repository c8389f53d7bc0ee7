/*
 * Checks the launcher grid on a 360 by 640 dp xxhdpi screen: its tiles, their images and sizes,
 * the column count in landscape, and how BitmapCache and ImageLoadTask handle a miss, a stale
 * result and a hit. Each test starts from reset static state.
 */
package com.mivorio.dev623845.app663346;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryGridTest {
    @Before
    public void setUp() {
        Screens.newProcess();
    }

    @Test
    public void launchedGridShowsEachThumbnail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity launched = Screens.launchFromManifest();
        assertEquals(Gallery101813.class, launched.getClass());
        Gallery101813 grid = (Gallery101813) launched;

        String[] thumbnails = context.getResources().getStringArray(R.array.Gallery101813_photo_index_files);
        // Every thumbnail must have a laid-out child, which holds only while all tiles fit on the
        // screen.
        assertEquals(thumbnails.length, grid.recyclerView.getChildCount());
        ImageView[] tiles = new ImageView[thumbnails.length];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = Screens.tile(grid, i).findViewById(R.id.thumbnail);
        }
        Screens.awaitImages(tiles);
        for (int i = 0; i < tiles.length; i++) {
            // The thumbnail name is the failure message; the centre pixel of the shown bitmap is
            // compared with the centre pixel of a fresh decode of the asset.
            assertEquals(thumbnails[i], Screens.assetColour(Screens.DIR + thumbnails[i]),
                    Screens.shownColour(tiles[i]));
            // 360 dp at xxhdpi is 1080 px, and three columns of 360 px fill it.
            assertEquals(360, tiles[i].getLayoutParams().width);
        }
        assertEquals(3, ((GridLayoutManager) grid.layoutManager).getSpanCount());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void landscapeRoundsTheColumnsUp() {
        Gallery101813 grid = Screens.launchGrid();

        // 1920 / 360 = 5.33 columns, rounded up to 6 tiles of 320 pixels
        assertEquals(6, ((GridLayoutManager) grid.layoutManager).getSpanCount());
        assertEquals(320, Screens.tile(grid, 0).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void cacheHitStartsNoTaskAndRebindKeepsTheOldImageOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BitmapCache cache = BitmapCache.getInstance(context);
        String rose = Screens.DIR + "rose.jpg";
        ImageView view = new ImageView(context);

        view.setTag(rose);
        ImageLoadTask load = new ImageLoadTask(view, rose);
        // A miss returns null and starts the task at once.
        assertNull(cache.getDrawable(rose, load));
        view.setTag(Screens.DIR + "lilac.jpg"); // re-bound before the load finished
        // get blocks until the background decode and cache insert are done; onPostExecute still
        // waits on the main looper.
        BitmapDrawable loaded = load.get();
        // With no views given, this idles the main looper once and returns.
        Screens.awaitImages(); // runs onPostExecute
        // The tag no longer names rose, so the result is dropped and the tag is left as it was.
        assertNull(view.getDrawable());
        assertEquals(Screens.DIR + "lilac.jpg", view.getTag());

        ImageLoadTask second = new ImageLoadTask(view, rose);
        assertSame(loaded, cache.getDrawable(rose, second));
        // A hit never executes the task it is handed.
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());
        assertNotNull(loaded.getBitmap());
    }
}
