/*
 * A ViewPager offering the constructor for code and the one for layout inflation; its pendingItem
 * field is a nullable Integer that starts null.
 */
package com.mivorio.dev623845.app663346;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of photo_main. */
public class PhotoViewPager extends ViewPager {
    Integer pendingItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
