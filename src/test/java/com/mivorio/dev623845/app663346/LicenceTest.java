/*
 * Checks that a refused licence check in the grid switches wallpaper off for the rest of the
 * process: the viewer then drops its wallpaper option but keeps captions, and the photo's context
 * menu holds share alone.
 */
package com.mivorio.dev623845.app663346;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Before
    public void setUp() {
        Screens.newProcess();
    }

    @Test
    public void refusedCheckSwitchesWallpaperOffInLaterActivities() {
        // newProcess has reset the flag, so only the grid launch can set it.
        assertFalse(Licensing.isRestricted());
        Gallery101813 grid = Screens.launchGrid();
        assertTrue(Licensing.isRestricted());
        assertTrue(DeviceUtils.isWallpaperDisabled());

        Gallery101813_Content viewer = Screens.openViewer(grid, 0);
        assertNull(Screens.optionsMenu(viewer).findItem(R.id.set_as_wallpaper));
        assertNotNull(Screens.optionsMenu(viewer).findItem(R.id.captions));
        ContextMenu menu = Screens.longPress(Screens.page(viewer, 0).findViewById(R.id.photo));
        assertEquals(1, menu.size());
        assertEquals(3, menu.getItem(0).getGroupId()); // share only
    }
}
