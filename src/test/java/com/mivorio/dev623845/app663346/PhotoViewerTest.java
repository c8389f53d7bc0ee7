/*
 * Checks the photo viewer. Opening it from a grid tile lands on the tapped photo with its title
 * and caption. The captions toggle reaches every page and carries over activity recreation.
 */
package com.mivorio.dev623845.app663346;

import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    @Before
    public void setUp() {
        Screens.newProcess();
    }

    @Test
    public void tappingTheSecondThumbnailOpensTheSecondPhoto() throws Exception {
        // Position 1 is the second tile; the tap's intent tells the viewer which page to show.
        Gallery101813_Content viewer = Screens.openViewer(Screens.launchGrid(), 1);

        assertEquals(1, viewer.viewPager.getCurrentItem());
        View page = Screens.page(viewer, 1);
        ImageView photo = page.findViewById(R.id.photo);
        Screens.awaitImages(photo);
        assertEquals(Screens.assetColour(Screens.DIR + "lilac.jpg"), Screens.shownColour(photo));
        assertEquals("Lilac", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A wall in lilac", ((TextView) page.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void captionsToggleAndSurviveRecreation() {
        ActivityController<Gallery101813_Content> controller =
                Robolectric.buildActivity(Gallery101813_Content.class).setup();
        Gallery101813_Content viewer = controller.get();
        // no index_position extra: the first photo
        assertEquals(0, viewer.viewPager.getCurrentItem());
        View caption = Screens.page(viewer, 0).findViewById(R.id.caption);
        assertEquals("A wall in rose pink", ((TextView) caption).getText().toString());

        Menu menu = Screens.optionsMenu(viewer);
        // Each selection flips the state: hidden, shown, then hidden again before recreation.
        viewer.onOptionsItemSelected(menu.findItem(R.id.captions));
        assertEquals(View.GONE, caption.getVisibility());
        // Page 1 already exists beside page 0, so the toggle must reach pages other than the
        // current one.
        assertEquals(View.GONE, Screens.page(viewer, 1).findViewById(R.id.title).getVisibility());
        viewer.onOptionsItemSelected(menu.findItem(R.id.captions));
        assertEquals(View.VISIBLE, caption.getVisibility());
        viewer.onOptionsItemSelected(menu.findItem(R.id.captions));

        viewer = controller.recreate().get();
        // Recreation restores page 0 with its captions still hidden.
        assertEquals(View.GONE, Screens.page(viewer, 0).findViewById(R.id.caption).getVisibility());
        viewer.viewPager.setCurrentItem(2); // a page made anew after recreation
        // Page 2 did not exist before, and it too is built with captions hidden, so the state
        // reaches new pages.
        assertEquals(View.GONE, Screens.page(viewer, 2).findViewById(R.id.caption).getVisibility());
    }
}
