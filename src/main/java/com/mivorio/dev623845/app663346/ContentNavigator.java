/*
 * Starts the given intent from the given activity, with no flags or checks added.
 */
package com.mivorio.dev623845.app663346;

import android.app.Activity;
import android.content.Intent;

final class ContentNavigator {
    private ContentNavigator() {
    }

    static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
