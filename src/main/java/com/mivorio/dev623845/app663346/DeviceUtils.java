/*
 * Reports wallpaper as off exactly when the process-wide licence flag is set.
 */
package com.mivorio.dev623845.app663346;

final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Wallpaper is switched off while the app is restricted by the licence check. */
    static boolean isWallpaperDisabled() {
        return Licensing.isRestricted();
    }
}
