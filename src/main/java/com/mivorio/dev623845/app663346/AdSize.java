/*
 * Holds the ad placement types; their names go to the ad network.
 */
package com.mivorio.dev623845.app663346;

/** The sizes of the app's ad banners. */
final class AdSize {
    private AdSize() {
    }

    enum Type {
        /** The banner below a screen's content. */
        CONTENT
    }
}
