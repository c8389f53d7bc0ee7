/*
 * Checks the set-as-wallpaper path from the grid and from the viewer. The photo is copied into a
 * Pictures subfolder under a name that never overwrites, registered with a test media store, and
 * offered through an ATTACH_DATA chooser. The tests also cover the storage permission being
 * denied, explained and granted, and the direct path taken when no app handles the chooser. A
 * registered provider and a WallpaperManager shadow record what the app writes.
 */
package com.mivorio.dev623845.app663346;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.WallpaperService.class)
public class WallpaperTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The subfolder of the public Pictures directory in which the copies are expected.
     */
    private final File folder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girly Wallpaper");

    /** Stands in for the device's media store, which keeps rows with a _data path. */
    public static class MediaStore extends ContentProvider {
        /**
         * Row ids are positions in this list plus one, so id 1 is the first inserted path.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            // Only selection argument 0, the path, is matched: a known path yields one row with
            // its id, and an unknown one yields an empty cursor.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            // The returned URI ends in the new list size, which equals the id that query reports
            // for that path.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stands in for the device's wallpaper service. */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        static byte[] wallpaper;

        @Implementation
        protected void setStream(InputStream in) throws IOException {
            // Captures the bytes the app sends to the wallpaper service instead of applying them.
            wallpaper = Screens.bytes(in);
        }
    }

    @Before
    public void setUp() {
        Screens.newProcess();
        MediaStore.paths.clear();
        WallpaperService.wallpaper = null;
        // Registered under the media authority, so the app's media store calls land here.
        Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    private MenuItem gridWallpaperItem(Gallery101813 grid, int position) {
        // Item 0 of the tile's context menu, in group 1, is set as wallpaper.
        MenuItem item = Screens.longPress(Screens.tile(grid, position)).getItem(0);
        assertEquals(1, item.getGroupId());
        return item;
    }

    /** The copy has the asset's bytes, and the started chooser offers its media store row. */
    private void assertSetAs(ShadowActivity activity, String name, String asset) throws IOException {
        File copy = new File(folder, name);
        assertArrayEquals(Screens.asset(Screens.DIR + asset), Files.readAllBytes(copy.toPath()));
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The last path segment of the attach URI is the row id; minus one, it indexes the
        // recorded paths, which must name the copy.
        int row = Integer.parseInt(attach.getData().getLastPathSegment());
        assertEquals(copy.getAbsolutePath(), MediaStore.paths.get(row - 1));
    }

    @Test
    public void gridCopiesThePhotoWithoutOverwritingAndOffersSetAs() throws IOException {
        shadowOf(app).grantPermissions(PERMISSION);
        Gallery101813 grid = Screens.launchGrid();

        grid.onContextItemSelected(gridWallpaperItem(grid, 1));
        assertSetAs(shadowOf(grid), "wallpaper.jpg", "lilac.jpg");
        // The same photo again: the first copy stays, and the second gets a 1 before its
        // extension.
        grid.onContextItemSelected(gridWallpaperItem(grid, 1));
        assertSetAs(shadowOf(grid), "wallpaper1.jpg", "lilac.jpg");
    }

    @Test
    public void viewerDeniedRequestsAndGoesOnWhenGranted() throws IOException {
        shadowOf(app).denyPermissions(PERMISSION);
        Intent open = new Intent(app, Gallery101813_Content.class).putExtra("index_position", 2);
        Gallery101813_Content viewer = Robolectric.buildActivity(Gallery101813_Content.class, open).setup().get();

        viewer.onOptionsItemSelected(Screens.optionsMenu(viewer).findItem(R.id.set_as_wallpaper));
        // Passes when the folder is absent or empty: nothing may be written before the permission
        // arrives.
        assertFalse(folder.exists() && folder.list().length > 0);
        assertEquals(Gallery101813.WALLPAPER_PERMISSION_REQUEST,
                shadowOf(viewer).getLastRequestedPermission().requestCode);

        // Delivering the grant resumes the pending save of page 2's photo without a second menu
        // selection.
        viewer.onRequestPermissionsResult(Gallery101813.WALLPAPER_PERMISSION_REQUEST,
                new String[] {PERMISSION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAs(shadowOf(viewer), "wallpaper.jpg", "peach.jpg");
    }

    @Test
    public void rationaleDialogRequestsOnlyOnItsPositiveButton() {
        shadowOf(app).denyPermissions(PERMISSION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        Gallery101813 grid = Screens.launchGrid();

        grid.onContextItemSelected(gridWallpaperItem(grid, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the rationale shows, no permission has been requested.
        assertNull(shadowOf(grid).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posts before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gallery101813.WALLPAPER_PERMISSION_REQUEST,
                shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsAppTheWallpaperIsSetFromTheAssetAndToastedOnce() throws IOException {
        shadowOf(app).grantPermissions(PERMISSION);
        // Makes startActivity throw when no activity resolves the intent, so the chooser cannot
        // start.
        shadowOf(app).checkActivities(true); // no app takes the chooser
        Gallery101813 grid = Screens.launchGrid();

        grid.onContextItemSelected(gridWallpaperItem(grid, 2));
        // The wallpaper is set from the asset's bytes directly.
        assertArrayEquals(Screens.asset(Screens.DIR + "peach.jpg"), WallpaperService.wallpaper);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts give one toast, so the success message is shown once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
