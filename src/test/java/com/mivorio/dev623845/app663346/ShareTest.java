/*
 * Checks sharing from the grid's context menu and from the viewer's options menu. The chooser must
 * wrap an image/jpeg send whose stream URI goes through FileAssetProvider and reads back as the
 * photo's exact bytes.
 */
package com.mivorio.dev623845.app663346;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The authority is the provider's class name, and the asset path follows the slash.
     */
    private static final String PROVIDER = "content://com.mivorio.dev623845.app663346.provider.FileAssetProvider/";

    @Before
    public void setUp() {
        Screens.newProcess();
    }

    /** The started chooser sends the photo's URI, and the URI reads as the photo's bytes. */
    private void assertShared(Activity activity, String asset) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Example: for lilac.jpg the URI is the authority, a slash, DIR and then lilac.jpg.
        assertEquals(Uri.parse(PROVIDER + Screens.DIR + asset), uri);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertArrayEquals(Screens.asset(Screens.DIR + asset),
                Screens.bytes(resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
    }

    @Test
    public void sharesFromTheGridAndTheViewer() throws Exception {
        Gallery101813 grid = Screens.launchGrid();
        // Item 1 of the tile's context menu, in group 3, is share.
        MenuItem share = Screens.longPress(Screens.tile(grid, 1)).getItem(1);
        assertEquals(3, share.getGroupId());
        grid.onContextItemSelected(share);
        assertShared(grid, "lilac.jpg");

        Gallery101813_Content viewer = Screens.openViewer(grid, 2);
        viewer.onOptionsItemSelected(Screens.optionsMenu(viewer).findItem(R.id.share));
        assertShared(viewer, "peach.jpg");
    }

    @Test(expected = FileNotFoundException.class)
    public void aUriNamingNoAssetFails() throws Exception {
        // The provider turns the asset manager's IOException into the FileNotFoundException that
        // the resolver reports.
        RuntimeEnvironment.getApplication().getContentResolver()
                .openAssetFileDescriptor(Uri.parse(PROVIDER + Screens.DIR + "missing.jpg"), "r");
    }
}
