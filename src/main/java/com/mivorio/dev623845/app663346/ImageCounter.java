/*
 * Counts the gallery's photos as the length of the photo-file string array resource.
 */
package com.mivorio.dev623845.app663346;

import android.content.Context;

final class ImageCounter {
    private ImageCounter() {
    }

    /** The number of photos in the gallery. */
    static int count(Context context) {
        return context.getResources().getStringArray(R.array.Gallery101813_photo_files).length;
    }
}
