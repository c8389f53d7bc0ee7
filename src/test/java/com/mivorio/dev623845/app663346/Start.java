/*
 * Launches the manifest's launcher activity and waits up to five seconds for the visible
 * thumbnails. It then prints the activity, its title and whether each tile got its image, without
 * asserting anything.
 */
package com.mivorio.dev623845.app663346;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does and prints what the screen shows. Not part of the test run:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = Screens.launchFromManifest();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery101813_photo_index_files);
        // Sized by the laid-out children, which may be fewer than the thumbnails.
        ImageView[] tiles = new ImageView[grid.getChildCount()];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = grid.getChildAt(i).findViewById(R.id.thumbnail);
        }
        // The result is ignored: tiles still empty after the wait print as no image.
        Screens.imagesLoad(tiles);
        System.out.println("Started " + activity.getComponentName().flattenToShortString());
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Thumbnails: " + tiles.length);
        for (int i = 0; i < tiles.length; i++) {
            System.out.println("  " + thumbnails[i] + ": "
                    + (tiles[i].getDrawable() != null ? "image loaded" : "no image"));
        }
    }
}
