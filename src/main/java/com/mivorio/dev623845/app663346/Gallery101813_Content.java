/*
 * Pages through gallery photos stored as APK assets, with one PhotoViewerFragment per page, and
 * offers menus to set the current photo as wallpaper, share it or toggle captions. The adapter
 * builds each fragment from three parallel string arrays and keeps weak references by position, so
 * a caption toggle can reach pages that are already alive. A wallpaper request goes through
 * checkStoragePermission and then setAsWallpaper. That method copies the asset to public Pictures
 * storage, finds or inserts its MediaStore row and opens an "attach data" chooser, falling back to
 * WallpaperManager when no chooser can start. captionsVisible is shared by the menu, the adapter
 * and the saved instance state. The broadcast receiver registered in onCreate is paired with the
 * unregister in onDestroy.
 */
package com.mivorio.dev623845.app663346;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Pages through the photos of the gallery.
 */
public class Gallery101813_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * Static, so one checker serves every instance of this activity; performCheck calls it with
     * the argument "none".
     */
    private static LicenseChecker checker = new LicenseChecker();
    
    int pendingIndex = -1;
    /**
     * When true, onCreate opens the page named by the "index_position" intent extra instead of
     * page 0.
     */
    private boolean useIndexExtra = true;
 
    PhotoPagerAdapter pagerAdapter = null;
    PhotoViewPager viewPager = null;

    /**
     * Evaluated once per instance from Licensing.isRestricted(). It hides the wallpaper menu
     * entries and makes setAsWallpaper return at once.
     */
    private boolean wallpaperEnabled = !Licensing.isRestricted();
    
    /**
     * Set by checkStoragePermission before the rationale dialog is shown, because the dialog's
     * click listener reads it later to make the request.
     */
    private int permissionRequestCode;
    
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    
    /**
     * Shows the success toast only when this activity started the wallpaper change, then clears
     * the flag so later WALLPAPER_CHANGED broadcasts from other apps stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private AdState adHolder = null;

    /**
     * Set true just before WallpaperManager.setStream and set false again on an IOException or
     * after the receiver has shown its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled and is overwritten in onCreate and onRestoreInstanceState; new
     * fragments get its current value from getItem.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate and passed to every fragment created by the adapter.
     */
    private BitmapCache bitmapCache = null;

    /**
     * The request code must match the one used in checkStoragePermission. The retry uses the page
     * that is current when the result arrives. An empty grantResults array (a cancelled request)
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Gallery101813.WALLPAPER_PERMISSION_REQUEST:
                // file save permission was granted, and the pending action was wrt wallpaper
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // call again to process the action
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                return;

            default:
                // Any other request code goes to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Uri exportImage(int index, boolean isWallpaper) {
        String photoFile = getPhotoPath(index);

        if (photoFile == "") {
            return null;
        }

        Uri uriPath = Uri.parse(photoFile);
        Uri uriSavedImage = null;
        String imageFileName, imageFileExt;
        
        if (uriPath != null) {
            File exportDir = null;

            imageFileName = uriPath.getLastPathSegment();
            // The extension keeps its leading dot, e.g. ".jpg", because it is appended directly to
            // the base name later.
            imageFileExt = imageFileName.substring(imageFileName.lastIndexOf("."));

            // A wallpaper export always uses the base name "wallpaper" and keeps the source
            // extension. Any other export keeps the asset's own name.
            if (isWallpaper == true) {
                // determine the name for the new wallpaper image
                if (imageFileName != null && !"".equals(imageFileName)) {
                    imageFileExt = imageFileName.substring(imageFileName.lastIndexOf("."));
                    imageFileName = "wallpaper";
                } else {
                    imageFileName = "wallpaper";
                    imageFileExt = ".jpg";
                }
            } else {
                if (imageFileName == null || "".equals(imageFileName)) {
                    imageFileName = "image";
                    imageFileExt = ".jpg";
                }
            }

            // determine the location to write the exported file to.
            // anything lower then SDK 8 needs to point to Environment.getExternalStorageDirectory()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // getExternalStoragePublicDirectory exists from API 8 (FROYO); the older branch
                // builds the same Pictures/subfolder layout by hand.
                exportDir = new File(
                    Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Girly Wallpaper");
            } else {
                exportDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Pictures"
                    + File.separator + "Girly Wallpaper");
            }

            // create the directory if it doesnt yet exist
            if (!exportDir.exists()) {
                // Creates any missing parent folders too. If this fails, the problem surfaces
                // later as an IOException when the FileOutputStream is opened in copyAsset.
                exportDir.mkdirs();
            }

            // get a target filename for the exported image
            String filename = exportDir.getAbsolutePath();

            if (filename != null) {
                filename = uniqueFilePath(filename,
                    imageFileName, imageFileExt);
            }

            // if we have a filename, export the file
            File exportFile = null;
            if (filename != null) {
               
                uriSavedImage = Uri.parse(filename);

                if (uriSavedImage != null) {
                    exportFile = new File(uriSavedImage.getPath());
                }
            }

            // we got a filename and a path, so copy the image file to its 
            // new location
            if (exportFile != null) {
                try {
                    // openFd works only for assets stored uncompressed in the APK. Otherwise it
                    // throws, the error is printed and shown here, and no file is written.
                    AssetFileDescriptor fd = getResources().getAssets().openFd(photoFile);
    
                    // create the target export file
                    copyAsset(fd, exportFile);
    
                    // Asks the media scanner to index the new file; setAsWallpaper then looks the
                    // file up in MediaStore by its path.
                    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriSavedImage);
                    sendBroadcast(i);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partly written file so no truncated image is left in the public
                    // folder.
                    exportFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        return uriSavedImage;
    }

    private static String uniqueFilePath(String fulldir, String baseName,
            String suffix) {
        File d = new File(fulldir);
        int i = 0;
        String name = baseName + suffix;
        File f = new File(d, name);
        while (f.exists()) {
            i++;
            name = baseName + i + suffix;
            f = new File(d, name);
        }
        return "file://" + fulldir + File.separator + name;
    }

    /**
     * Indices outside 0..count-1 are ignored, which lets onPageScrolled pass position+1 while on
     * the last page. instantiateItem returns the pager's existing fragment for that position, or
     * creates one.
     */
    private void updateFragment(int index, boolean captionsShowing,
            boolean forceUpdate) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }

        Object item = pagerAdapter.instantiateItem(viewPager, index);
        if (item != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) item;
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsShowing, forceUpdate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, both the leaving page and the arriving page can be on screen, so both get
        // the current caption state.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // currently not used
    }
    
    @Override
    public final void onPageSelected(int position) {
        // Once a page is actually selected, any item the custom pager was still holding as pending
        // is dropped.
        viewPager.pendingItem = null;

        updateFragment(position, captionsVisible, false);
    }

    /**
     * copy an asset from the given file descriptor to the given destination
     * 
     * @param fd
     *            - source asset
     * @param destination
     *            - target image file
     * @throws IOException
     *             if the copy operation fails
     */
    private static void copyAsset(AssetFileDescriptor fd, File destination)
            throws IOException {
        BufferedInputStream src = null;
        BufferedOutputStream dst = null;

        try {
            // The copy moves data in 8 KB chunks through a reused buffer.
            int BUFFER_SIZE = 8192;
            int nread = 0;
            byte data[] = new byte[BUFFER_SIZE];

            // prepare the source (asset) and target (export file) streams
            src = new BufferedInputStream(fd.createInputStream());
            dst = new BufferedOutputStream(new FileOutputStream(destination));

            // loop while there is still data to copy
            while (nread != -1) {
                // read returns -1 at end of stream, which both skips the write below and ends the
                // loop.
                nread = src.read(data);

                // write only the bytes that were actually read
                if (nread != -1) {
                    dst.write(data, 0, nread);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // close the input stream to the asset if necessary
                if (src != null)
                    src.close();
                // flush the export file and close it
                if (dst != null) {
                    // Closing the buffered output stream flushes its last partial buffer to the
                    // file; the tail of the image would be lost if the stream were not closed.
                    dst.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An exception thrown here replaces any exception already propagating from the try
                // block.
                throw e;
            }
        }
    }

    // generates the intent for the Share action
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        
        if (shareEnabled) {
            if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
           
            String photoFile = getPhotoPath(index);
            if (photoFile != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623845.app663346.provider.FileAssetProvider/" + photoFile));
            } else {
                shareIntent = null;
            }
        }
         
         if (shareIntent != null) {
             shareIntent = Intent.createChooser(shareIntent,
                     getString(R.string.share_using));
         }
        }

        return shareIntent;
    }

    /**
     * Maps a page index to its asset path under the gallery folder. An index out of range or a
     * blank array entry yields "", which every caller checks before opening anything.
     */
    private String getPhotoPath(int index) {
        Resources res = getResources();
        String[] photos = res.getStringArray(R.array.Gallery101813_photo_files);
        if ((index < 0) || (index >= photos.length)
                || "".equals(photos[index])) {
            return "";
        }
        return "Gallery101813/gallery_663346_623845_101813/" + photos[index];
    }

    // use the wallpaper manager directly
    private void setWallpaperViaWallpaperManager(int index) {
        // A blank path means there is no photo at this index, so there is nothing to set.
        String photoFile = getPhotoPath(index);
        if (photoFile == "") {
            return;
        }
        
        try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast that follows is recognised
            // as this activity's own change.
            wallpaperPending = true;
            AssetManager manager = getResources().getAssets();
            InputStream inStream = manager.open(photoFile);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery101813_Content.this);
            // Streams the asset directly into the wallpaper service without writing a file to
            // storage.
            wallpaperManager.setStream(inStream);
            inStream.close();
        } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(Gallery101813_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the photo at index as wallpaper: it uses WallpaperManager directly only on
     * pre-Gingerbread devices without attach-data support, and otherwise exports the image and
     * offers a "set as" chooser through MediaStore.
     */
    private void setAsWallpaper(int index) {
        Uri uri = null;
        
        // bail if any issue
        if (!wallpaperEnabled) {
            return;
        }
        
        // on old platforms without 'set as' support use the wallpaper manager,
        // otherwise offer the 'set as' chooser
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasAttachDataSupport()) {
                // This path needs no exported file, so storage is not touched.
                setWallpaperViaWallpaperManager(index);            
            } else {
                if (wallpaperEnabled) {

                    String photoFile = getPhotoPath(index);
                    if (photoFile != "") {
                        // export image to public gallery so its available for picking
                        Uri exported = exportImage(index, wallpaperEnabled);

                        File file = new File(exported.getPath());
                        String filePath = file.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        String[] projection = new String[] {MediaStore.Images.Media._ID};
                        // Looks up the MediaStore row whose DATA column equals the exported file's
                        // path, so the chooser gets a content Uri instead of a file Uri.
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA +"=? ", new String[]{filePath}, null);

                        if (cur != null && cur.moveToFirst()) {
                            int columnIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
                            int imageId = cur.getInt(columnIndex);
                            // Builds a content Uri of the form EXTERNAL_CONTENT_URI/<id> from the
                            // row's _ID.
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else {
                            // The media scanner runs asynchronously and may not have indexed the
                            // file yet, so the row is inserted directly when the file exists.
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cur != null) {
                            cur.close();
                        }

                        if (uri != null) {
                            // ACTION_ATTACH_DATA lets the user pick which app applies the image,
                            // for example as wallpaper or contact photo; the "mimeType" extra
                            // repeats the type for receivers that read it.
                            Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                            i.setDataAndType(uri, "image/*");
                            i.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                            
                            // The chooser is started in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anf) {
                                // When no chooser can start, the helper's fallback is tried first,
                                // then the direct WallpaperManager path.
                                if (WallpaperHelper.hasFallbackHandler()) {
                                    WallpaperHelper.openFallback(this);
                                    
                                } else {
                                    try {
                                    // no chooser could be launched, so use the wallpaper manager
                                    setWallpaperViaWallpaperManager(index);
                                    } catch (NullPointerException npe) {
                                        // suppressed: there may be no wallpaper service
                                    }
                                }
                            }
                        }
                    }
                }
            }
    }


    /**
     * Single entry point for both wallpaper menus. If the permission is already held, it proceeds
     * at once. Otherwise it requests with WALLPAPER_PERMISSION_REQUEST, which
     * onRequestPermissionsResult turns back into setAsWallpaper. The rationale dialog requests
     * only on the positive button.
     */
    private void checkStoragePermission() {
        // Stored before any branch so the dialog's listener requests with the same code that
        // onRequestPermissionsResult handles.
        permissionRequestCode = Gallery101813.WALLPAPER_PERMISSION_REQUEST;
        
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery101813_Content.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery101813_Content.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user; after the user sees it,
                // the permission is requested again.
                String permissionMsg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked
                                
                                // after showing a permission request, try again
                                ActivityCompat.requestPermissions(Gallery101813_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                        
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button clicked
                                // do nothing
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    // Both buttons share one listener, which only the positive button turns into a
                    // permission request.
                    builder.setMessage(permissionMsg).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                    

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(Gallery101813_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Gallery101813.WALLPAPER_PERMISSION_REQUEST);


            }
        } else {
            // The permission is already held, so the current page is processed immediately.
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }
    
    @Override
    protected final boolean isFeatureEnabled() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final boolean performCheck() {
        // Delegates to the shared static checker, passing "none".
        return checker.check(this, "none");
    }
    
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id given in onCreateContextMenu: 1 means wallpaper and 3 means
     * share. Group 0 and any unknown group go to the superclass, while group 2 is consumed without
     * any action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent i;

        boolean handled = false;

        // retrieve the currently selected photo index
        int photo = viewPager.getCurrentItem();

        if (photo != -1) {
            switch (item.getGroupId()) {
                case 0:
                    // do not state as handled; go straight to default case
                    break;

                case 1:
                {
                    // set as wallpaper
                    if (wallpaperEnabled) {
                        // Wallpaper goes through the permission check, which calls setAsWallpaper
                        // for the current page once writing is allowed.
                        checkStoragePermission();
                    }
                    
                    handled = true;
                    break;
                }
                case 2:
                    handled = true;
                    break;

                case 3:
                    // share:
                    if (shareEnabled)
                     {
                        // Share uses the current page, and nothing starts when no intent could be
                        // built.
                        i = createShareIntent(photo);
                        if (i != null) {
                            startActivity(i);
                        }
                    }

                    handled = true;
                    break;
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupActivity();

        if (savedInstanceState != null) {
            // A bundle without the key restores captions as visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        } else {
            captionsVisible = captionsEnabled;
        }
        
        bitmapCache = BitmapCache.getInstance(this);
        
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, wallpaperFilter); 

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);

        // setup a small page margin between the photos
        final float PHOTO_MARGIN = 20.0f;
        // Converts 20 dp to pixels for the current screen, e.g. 40 px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    PHOTO_MARGIN,
                    getResources().getDisplayMetrics());

        viewPager.setPageMargin(margin);

        viewPager.setAdapter(pagerAdapter);
        // This activity receives page scroll and selection events, which keep caption state in
        // sync.
        viewPager.setOnPageChangeListener(this);

        // find the requested page for the gallery
        int index = -1;
        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra leaves index at -1, so the pager stays on page 0.
                index = extras.getInt("index_position", index);
            }
        }
        
        // now select the requested page for the gallery
        if (index != -1) {
            viewPager.setCurrentItem(index, false);
        }
        
        LinearLayout contentAdsContainer = findViewById(R.id.contentAdLayout);
        // Loads a content-type ad into the layout's ad container.
        AdManager.loadAd(this, contentAdsContainer, AdSize.Type.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // the group id determines which action is applied
        if (wallpaperEnabled) {
            // The item id is always 0; the group id alone tells onContextItemSelected which action
            // was chosen.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
 
        // remove options that are not supported by this product
        if (menu != null) {
            // The inflated menu contains every option; options disabled by the flags are removed
            // afterwards.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if (shareEnabled) {
            // Share is added in code under id R.id.share, which onOptionsItemSelected handles, and
            // it is always shown in the action bar.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                 
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }    
        }
        
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        Intent i = null;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                handled = true;

                break;

            case R.id.captions:
                // Flips the shared state, so fragments created later also start with the new
                // value.
                captionsVisible = !captionsVisible;

                // update for current content display
                int currentIndex = viewPager.getCurrentItem();
                // The visible page is forced to update so the change shows at once.
                updateFragment(currentIndex, captionsVisible, true);

                // update for retained items in the caption pool
                int itemCount = pagerAdapter.getCount();
                // Walks every position and skips any whose fragment was never created, has been
                // destroyed or was garbage collected. It updates the rest without forcing, and the
                // current page is skipped because it was already updated.
                for (int index = 0; index < itemCount; index++) {

                    PhotoViewerFragment curFragment = null;

                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(index);
                    Fragment frag = weakRef != null ? weakRef.get() : null;
                    if (frag != null) {
                        curFragment = (PhotoViewerFragment) frag;
                    }

                    if (index != currentIndex && curFragment != null) {
                        curFragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                handled = true;
                break;

            case R.id.share:
                // the current index is always used for sharing
                int page = viewPager.getCurrentItem();
                
                // Share always acts on the page that is visible when the item is chosen.
                i = createShareIntent(page);
                startActivity(i);

                handled = true;
                break;

        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This mirrors the restore in onCreate and uses the same key and default.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key "CaptionState" must match the one read in onCreate and
            // onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Supplies one PhotoViewerFragment per photo. FragmentStatePagerAdapter saves and destroys
     * pages that are off screen, so fragmentRefs tracks which ones are still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to a weak reference to its fragment, so the map does not keep
         * destroyed fragments in memory; the captions toggle reads it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array, read from resources on each
            // call.
            Resources res = getResources();
            return res.getStringArray(R.array.Gallery101813_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                // The three arrays are parallel and share the same position; titles and captions
                // need at least as many entries as files.
                String[] files = res.getStringArray(R.array.Gallery101813_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery101813_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery101813_photo_captions);
                if (files != null && titles != null && captions != null) {
                    String photoFile = "Gallery101813/gallery_663346_623845_101813/" + files[position];
                   
                    fragment = PhotoViewerFragment
                            .newInstance(photoFile, titles[position],
                                    captions[position], captionsVisible, bitmapCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment for this position or creates one
            // through getItem.
            Object o = super.instantiateItem(container, position);

            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    // Any older reference for this position is cleared before the new one replaces
                    // it.
                    ref.clear();
                    ref = null;
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return o;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The reference is cleared but the map entry stays, so later lookups get null from
            // get() and skip this position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
                ref = null;
            }
        }
    }
}
