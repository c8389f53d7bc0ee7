package com.mivorio.dev623845.app663346;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Platform checks of the wallpaper path.
 */
final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** Whether images can go to the platform's "Set as" (ATTACH_DATA) for wallpaper: from Android 2.0 on. */
    static boolean hasAttachDataSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /**
     * Whether the system's own wallpaper picker must stand in when no app takes the chooser:
     * before WallpaperManager (Android 2.0) the app cannot set the wallpaper itself.
     */
    static boolean hasFallbackHandler() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    /** Opens the system's own wallpaper picker. */
    static void openFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
