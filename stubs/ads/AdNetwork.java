/*
 * Stand-in for the ad network, which can't be had here. It serves no ad.
 */
package ads;

import android.content.Context;
import android.view.View;

public final class AdNetwork {
    private AdNetwork() {
    }

    /** Returns the view of an ad of the given size, or null when there is none to show. */
    public static View requestAd(Context context, String size) {
        return null;
    }
}
