/*
 * Adds the ad network's banner view to the given container and shows the container only when a
 * view came back, so an empty slot takes no space.
 */
package com.mivorio.dev623845.app663346;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import ads.AdNetwork;

/**
 * The app's side of its ad banner: the container shows only when the ad network serves an ad.
 */
final class AdManager {
    private AdManager() {
    }

    static void loadAd(Activity activity, LinearLayout container) {
        loadAd(activity, container, AdSize.Type.CONTENT);
    }

    /**
     * The type's enum name is the placement string sent to the network; a null view leaves the
     * container's children untouched and hides it.
     */
    static void loadAd(Activity activity, LinearLayout container, AdSize.Type type) {
        View ad = AdNetwork.requestAd(activity, type.name());
        if (ad != null) {
            container.addView(ad);
        }
        container.setVisibility(ad != null ? View.VISIBLE : View.GONE);
    }
}
