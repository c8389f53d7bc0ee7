/*
 * Shows a scrollable grid of image thumbnails built from bundled assets, and lets the user open an
 * image, set it as wallpaper or share it. onCreate registers a wallpaper-change receiver, sizes
 * square thumbnails to the display and attaches a GridAdapter whose holders start the content
 * screen on click and add context menu entries. A wallpaper choice first passes the storage
 * permission check, then setWallpaper copies the asset into the public pictures folder and hands a
 * MediaStore Uri to a "set as" chooser. When no chooser can open, it may instead stream the asset
 * into WallpaperManager. The wallpaperPending flag links that direct path to the receiver, which
 * shows the success message.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery101813 extends MivorioActivity {
	/**
	 * Used only by checkLicense, which passes it this activity and the key "none".
	 */
	private static MivorioActivity.LicenseChecker helper = new MivorioActivity.LicenseChecker();
	

	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult to resume the
	 * wallpaper action.
	 */
	public static final int WALLPAPER_PERMISSION_REQUEST = 2;
	/**
	 * Set just before the rationale dialog is shown so the dialog's OK handler can request the
	 * permission with the same code.
	 */
	int pendingRequestCode;

	/**
	 * -1 marks "not yet counted"; onCreate fills it once from ImageCounter.count.
	 */
	int imageCount = -1;

	private int lastIndex = -1;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper context menu entry, its
	 * handler and setWallpaper itself.
	 */
	private boolean wallpaperEnabled = !DeviceUtils.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * True only while a direct WallpaperManager.setStream call is in flight, so the receiver
	 * reports success only for changes this screen started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Calculated pixel size for the grid's thumbnails
	 */
	private int thumbSize = 0;

	/**
	 * Calculated column count
	 */
	private int columnCount = 0;

	/**
	 * Mode for display the grid (0 = LinearLayout, 1 = GridLayout)
	 */
	private int layoutMode = 1;

	GridAdapter adapter;
	protected RecyclerView recyclerView;
	/**
	 * Keeps the tapped position across an asynchronous permission request so
	 * onRequestPermissionsResult knows which image to use.
	 */
	private int selectedPosition;

	/**
	 * Copies an image asset to the public pictures folder and returns the savedUri pointing to the copy.
	 * @param index  the image index for the image to prepare
	 * @param isWallpaper  indicates whether the generated file name should be for a wallpaper
	 * @return The savedUri to the prepared data, or null
	 */
	private Uri prepareWallpaperUri(int index, boolean isWallpaper) {
		AssetFileDescriptor afd = null;
		Uri savedUri = null;

		// An empty result means the photo array has a blank entry for this index, and then nothing
		// is copied and null is returned.
		String assetPath = getImagePath(index);

		if (assetPath != "") {
			Uri uri = Uri.parse(assetPath);

			// Make sure that it parsed the path correctly, and got a URL which points to the asset
			// we're loading
			if (uri != null) {
				String lastFileSegment = uri.getLastPathSegment();
				int extensionPos = lastFileSegment.lastIndexOf(".");
				// The extension keeps its dot, e.g. "beach.png" gives ".png".
				String extension = lastFileSegment.substring(extensionPos);
				String fileName = "image";

				// For wallpapers the base name becomes "wallpaper" and the asset's extension is
				// kept, so "beach.png" is saved as "wallpaper.png", or as "wallpaper1.png" if that
				// name is taken.
				if (isWallpaper) {
					if (lastFileSegment == null || "".equals(lastFileSegment)) {
						extension = ".jpg";
						fileName = "wallpaper";
					} else {
						extensionPos = lastFileSegment.lastIndexOf(".");
						extension = lastFileSegment.substring(extensionPos);
						fileName = "wallpaper";
					}
				} else {

					if (lastFileSegment == null || "".equals(lastFileSegment)) {
						extension = ".jpg";
					} else {
						fileName = lastFileSegment;
					}
				}

				File savePath;

				// From Froyo on, the platform's public pictures directory is used; older releases
				// build the same folder by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					savePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Girly Wallpaper");
				} else {
					savePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Girly Wallpaper");
				}

				if (!savePath.exists()) {
					savePath.mkdirs();
				}

				File saveFile = null;
				String strOutput = savePath.getAbsolutePath();
				if (strOutput != null) {
					strOutput = buildUniqueFileUri(strOutput, fileName, extension);
				}
				if (strOutput != null) {
					savedUri = Uri.parse(strOutput);

					if (savedUri != null) {
						saveFile = new File(savedUri.getPath());
					}
				}

				// The copy runs only when a target file was resolved. If the copy throws
				// IOException, the partial file is removed, the failure is shown, and savedUri is
				// still returned.
				if (saveFile != null) {
					try {
						AssetManager assets = this.getResources().getAssets();
						afd = assets.openFd(assetPath);
						copyAsset(afd, saveFile);
						// Trigger MediaScanner to add the new file to the device
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						saveFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}


		return savedUri;
	}

	/**
	 * Returns the full relative asset path (including the directory name) to an image in this gallery
	 * @param index The image number to retrieve the path for
	 * @return The full relative asset path
	 */
	private String getImagePath(int index) {
		String[] strFiles = getResources().getStringArray(R.array.Gallery101813_photo_files);
		// Prefixes the gallery's asset folder; a blank array entry yields "" instead of a bare
		// folder path. An index outside the array throws.
		return (!"".equals(strFiles[index]) ? "Gallery101813/gallery_663346_623845_101813/" + strFiles[index] : "");
	}

	private static String buildUniqueFileUri(String dir, String baseName, String ext) {
		String fileName = baseName + ext;
		File file = new File(dir, fileName);
		int count = 0;
		while (file.exists()) {
			count++;
			fileName = baseName + count + ext;
			file = new File(dir, fileName);
		}
		return "file://" + dir + File.separator + fileName;
	}

	/**
	 * Streams the asset into outFile in 8 KB chunks until read returns -1. Both streams are closed
	 * in finally, and any IOException is rethrown so the caller can delete the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File outFile) throws IOException {

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {

			byte[] b = new byte[8192];
			int len = 0;

			in = new BufferedInputStream(afd.createInputStream());

			out = new BufferedOutputStream(new FileOutputStream(outFile));

			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Does nothing when wallpaper support is off. On Gingerbread and later, or when
	 * WallpaperHelper reports attach-data support, it goes through a copied file and a chooser;
	 * otherwise it sets the wallpaper straight from the asset stream.
	 */
	private void setWallpaper(int index) {
		if (!wallpaperEnabled) {
			return;
		}

		Uri savedUri = null;
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				|| WallpaperHelper.hasAttachDataSupport())
				&& wallpaperEnabled) {
			String assetPath = getImagePath(index);

			if (assetPath != "") {
				// Copies the asset to public storage. The file's path is then looked up in
				// MediaStore so other apps get a content Uri rather than a file path.
				Uri uri = prepareWallpaperUri(index, wallpaperEnabled);
				File wallpaperFile = new File(uri.getPath());
				String strFilePath = wallpaperFile.getAbsolutePath();
				ContentResolver resolver = getContentResolver();
				// Search for any media for the specified file to filter content provider results on
				Cursor wallpaperCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{strFilePath}, null);

				// Use the first match if the file is already known to the media store
				if (wallpaperCursor != null && wallpaperCursor.moveToFirst()) {
					int projIndex = wallpaperCursor.getColumnIndex("_id");
					int mediaId = wallpaperCursor.getInt(projIndex);
					// Builds the row Uri from the media id, e.g. id 42 becomes the images content
					// Uri with "/42" appended.
					savedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
				} else if (wallpaperFile.exists()) {
					ContentValues values = new ContentValues();
					values.put("_data", strFilePath);
					// Registers the copied file with MediaStore using only its data path; if
					// insert returns null, no chooser is started.
					savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (wallpaperCursor != null) {
					wallpaperCursor.close();
				}

				if (savedUri != null) {
					Intent intent = new Intent("android.intent.action.ATTACH_DATA");
					String attachmentType = "image/*";
					intent.setDataAndType(savedUri, attachmentType);
					intent.putExtra("mimeType", attachmentType);
					String setWallpaperChooser = getString(R.string.set_as_chooser_title);
					Intent wallpaperIntent = Intent.createChooser(intent, setWallpaperChooser);
					wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(wallpaperIntent);
					} catch (ActivityNotFoundException anfe) {
						if (WallpaperHelper.hasFallbackHandler()) {
							WallpaperHelper.openFallback(this);
						} else {
							try {
								if (assetPath != "") {
									try {
										// Set before setStream so the ACTION_WALLPAPER_CHANGED
										// broadcast that follows shows the success message; it is
										// cleared again if the asset cannot be read.
										wallpaperPending = true;
										AssetManager assets = this.getResources().getAssets();
										InputStream ins = assets.open(assetPath);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										wm.setStream(ins);
										ins.close();
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								// Ignore
							}
						}
					}
				}

			}
		} else {
			// Direct path for devices without attach-data support. It uses the same pending-flag
			// handshake with WallpaperChangeReceiver.
			String assetPath = getImagePath(index);
			if (assetPath != "") {
				try {
					wallpaperPending = true;
					AssetManager assets = this.getResources().getAssets();
					InputStream ins = assets.open(assetPath);
					WallpaperManager wm = WallpaperManager.getInstance(this);
					wm.setStream(ins);
					ins.close();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}


	/**
	 * Reacts to every wallpaper change but shows the success message only once per pending direct
	 * set, clearing the flag afterwards.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected final boolean isRootActivity() {

		return false;
	}

	/**
	 * The item count comes from the photo_index_files array, while wallpaper and share use
	 * photo_files through getImagePath. A position therefore indexes both arrays.
	 */
	public final class GridAdapter extends RecyclerView.Adapter {
		private Context context;
		private final LayoutInflater inflater;
		private BitmapCache cache = null;
		int resId = R.array.Gallery101813_photo_index_files;
		Resources resources = Gallery101813.this.getResources();
		String[] assetNames = resources.getStringArray(resId);


		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// The context menu listener is attached only when at least one menu action is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Uses the thumbSize computed in onCreate, which runs before the adapter is
					// set, so holders always get the final square size.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize,
							thumbSize));
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				// The menu item id carries the adapter position and the group id picks the action
				// (1 wallpaper, 3 share), which onContextItemSelected decodes.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}


			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				try {
					// The content screen class is looked up by name. The tapped position travels
					// as "index_position", and if the class is absent the click does nothing.
					Class contentClass = Class.forName("com.mivorio.dev623845.app663346.Gallery101813_Content");
					Intent i = new Intent(Gallery101813.this, contentClass);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("index_position", position);
					ContentNavigator.start(Gallery101813.this, i);
				} catch (ClassNotFoundException ignore) {
				}
			}
		}


		public GridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.cache = BitmapCache.getInstance(context);
		}

		@Override
		public int getItemCount() {
			return assetNames.length;
		}



		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);


			return new PhotoViewHolder(view);
		}



		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder imageHolder = (PhotoViewHolder)viewHolder;
			if (imageHolder != null && imageHolder.thumbnail != null) {
				String assetName = "Gallery101813/gallery_663346_623845_101813/" + assetNames[position];
				ImageLoadTask task = new ImageLoadTask(imageHolder.thumbnail, assetName);

				// The view is tagged with the requested asset name. When the cache already holds
				// the drawable, it is shown at once and the tag is cleared; otherwise the tag
				// stays on the view alongside the task handed to the cache.
				imageHolder.thumbnail.setTag(assetName);
				BitmapDrawable cached = cache.getDrawable(assetName, task);
				if (cached != null) {
					imageHolder.thumbnail.setImageDrawable(cached);
					imageHolder.thumbnail.setTag(null);
				}
			}

		}
	}


	@Override
	protected final boolean checkLicense() {

		return helper.check(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int group = item.getGroupId();
		boolean wasDealtWith = true;
		int position = item.getItemId();
		// Items without a position id, such as those from other menus, go to the superclass.
		if (position != -1) {

			switch (group) {
				case 1:
					if (wallpaperEnabled) {

						pendingRequestCode = WALLPAPER_PERMISSION_REQUEST;
						selectedPosition = position;
						// If permission is missing and a rationale is due, a dialog explains it
						// and only OK requests the permission. Without a rationale the request is
						// made directly, and with permission already granted the wallpaper is set
						// immediately.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										switch (i) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery101813.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														pendingRequestCode);
												break;


											default:
												break;
										}

									}
								};
								new AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, permissionListener)
										.setNegativeButton(android.R.string.cancel, permissionListener)
										.create()
										.show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										WALLPAPER_PERMISSION_REQUEST);

							}
						} else {
							setWallpaper(position);
						}
					}

					break;
				// Group 2 is consumed without any action.
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							// The image is shared as a content Uri served by the app's
							// FileAssetProvider under the asset path, always typed image/jpeg. A
							// blank asset path starts nothing but still reports the item as
							// handled.
							shareIntent = new Intent(Intent.ACTION_SEND);
							String attachmentType = "image/jpeg";
							shareIntent.setType(attachmentType);
							String assetPath = getImagePath(position);
							if (assetPath != "") {
								shareIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.parse("content://com.mivorio.dev623845.app663346.provider.FileAssetProvider/" + assetPath));
								String setShareChooser = getString(R.string.share_using);
								shareIntent = Intent.createChooser(shareIntent, setShareChooser);

							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					wasDealtWith = super.onContextItemSelected(item);
					break;
			}
		} else {
			wasDealtWith = super.onContextItemSelected(item);
		}
		return wasDealtWith;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setContentLayout() {

		setContentView(R.layout.photo_index_main);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registered before the grid is built; onDestroy unregisters it.
		IntentFilter f = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, f);
		if (imageCount == -1) {
			imageCount = ImageCounter.count(this);
		}
		initialize();

		// Fill index grid
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Size the thumbnails so that they fill the display width

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			int displayWidthPixels = display.getWidth();
			int displayHeight = display.getHeight();
			int displayDimens = Math.min(displayWidthPixels, displayHeight);

			// Thumbnails start at a third of the shorter display side, the column count is rounded
			// up, and the size is then refit to the width. For example, 1920x1080 gives 360, then
			// 5.33 columns become 6, and the final thumbnail is 320.
			thumbSize = displayDimens/3;
			columnCount = displayWidthPixels / thumbSize;
			if (columnCount < displayWidthPixels / ((double) thumbSize)) {
				columnCount++;
			}
			thumbSize = displayWidthPixels / columnCount;
			recyclerView.setHasFixedSize(true);
			// layoutMode is only set in its initializer to 1, so the grid manager is chosen here.
			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);


			}


			recyclerView.setLayoutManager(layoutManager);
			adapter = new GridAdapter(this);
			// Grid mode gets an item decoration
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}

		// Load the ad into the content ad layout
		AdManager.loadAd(this,
				findViewById(R.id.contentAdLayout));


	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only the first grant result is checked, and a denial leaves the request without any
			// effect.
			case WALLPAPER_PERMISSION_REQUEST:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission granted, continue

					setWallpaper(selectedPosition);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

}
