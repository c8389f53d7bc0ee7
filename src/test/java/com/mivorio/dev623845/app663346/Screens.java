/*
 * Drives the app's screens for the tests the way a user would: launch, tap a tile, long-press,
 * open a menu, and wait for background image loads by idling the main looper. It also compares
 * shown images with asset images by their centre pixel, and reads assets and streams into bytes.
 */
package com.mivorio.dev623845.app663346;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Steps through the app's screens as a user would, for the tests. */
final class Screens {
    /**
     * The asset folder of the gallery's photos; tests append a file name.
     */
    static final String DIR = "Gallery101813/gallery_663346_623845_101813/";

    /** The state of a new process: no licence checked yet, nothing cached. */
    static void newProcess() {
        // Static state outlives a test, so each test resets the licence flag and drops the cache
        // singleton; the next getInstance builds a fresh cache.
        ReflectionHelpers.setStaticField(Licensing.class, "restricted", false);
        ReflectionHelpers.setStaticField(BitmapCache.class, "instance", null);
    }

    /** Starts the launcher activity that the manifest names, as the host does. */
    static Activity launchFromManifest() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named by the launch intent's component is built with that intent, so the test
        // follows the manifest, not a fixed activity.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    static Gallery101813 launchGrid() {
        return Robolectric.buildActivity(Gallery101813.class).setup().get();
    }

    static View tile(Gallery101813 grid, int position) {
        // Null when the position has no laid-out view.
        return grid.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the tile and starts the activity that the tap asks for. */
    static Gallery101813_Content openViewer(Gallery101813 grid, int position) {
        tile(grid, position).performClick();
        // The viewer is built with the intent the tap started, so its extras, such as the
        // position, reach it.
        Intent started = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(Gallery101813_Content.class, started).setup().get();
    }

    static View page(Gallery101813_Content viewer, int position) {
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    static ContextMenu longPress(View view) {
        ContextMenu menu = new ContextMenuBuilder(view.getContext());
        // Fills the menu through the view, which calls the onCreateContextMenu of whatever
        // registered the view.
        view.createContextMenu(menu);
        return menu;
    }

    static Menu optionsMenu(Gallery101813_Content viewer) {
        // PopupMenu supplies an empty menu for the activity to fill.
        Menu menu = new PopupMenu(viewer, viewer.viewPager).getMenu();
        viewer.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Runs the main looper until every view shows an image (image loads run in the background). */
    static void awaitImages(ImageView... views) throws InterruptedException {
        assertTrue("images not loaded", imagesLoad(views));
    }

    /** Whether every view shows an image within five seconds. */
    static boolean imagesLoad(ImageView... views) throws InterruptedException {
        // Two hundred rounds of 25 ms sleep give the five seconds; each round first runs what is
        // posted to the main looper, such as onPostExecute. With no views it returns true after
        // the first idle.
        for (int wait = 0; wait < 200; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loaded = true;
            for (ImageView view : views) {
                loaded &= view.getDrawable() != null;
            }
            if (loaded) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** The centre pixel of the image that the view shows. */
    static int shownColour(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Example: a 640 by 480 bitmap is sampled at (320, 240). The drawable must be a
        // BitmapDrawable, or the cast fails.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int assetColour(String assetPath) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    static byte[] bytes(InputStream in) throws IOException {
        // The stream is closed even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    static byte[] asset(String assetPath) throws IOException {
        return bytes(RuntimeEnvironment.getApplication().getAssets().open(assetPath));
    }

    private Screens() {
    }
}
