/*
 * Builds a pager page from its arguments bundle, which holds the asset path, title, caption and
 * caption visibility, and so survives the fragment's recreation. The photo comes from the shared
 * BitmapCache, or from an ImageLoadTask the lookup starts. setCaptionsVisible writes back into the
 * bundle, so views built later show the current choice.
 */
package com.mivorio.dev623845.app663346;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the pager: the photo, its title and its caption. The photo's long press opens the
 * activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private BitmapCache cache;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, BitmapCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so it is lost when the platform recreates
        // the fragment.
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View root = inflater.inflate(R.layout.photo_viewer, container, false);
        titleView = root.findViewById(R.id.title);
        captionView = root.findViewById(R.id.caption);
        titleView.setText(args.getString(TITLE));
        captionView.setText(args.getString(CAPTION));
        showCaptions(args.getBoolean(CAPTIONS_VISIBLE));

        // A page restored by the pager after recreation is not handed the cache again
        if (cache == null) {
            cache = BitmapCache.getInstance(getActivity());
        }
        ImageView photo = root.findViewById(R.id.photo);
        String assetPath = args.getString(ASSET_PATH);
        // The tag must be set before the lookup: the task shows its result only if the tag still
        // equals this path when it finishes.
        photo.setTag(assetPath);
        BitmapDrawable cached = cache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // A hit starts no task, so the tag is cleared here, as the task would clear it after
            // filling the view.
            photo.setTag(null);
        }
        registerForContextMenu(photo);
        return root;
    }

    /**
     * Shows or hides the title and caption; the views are updated when the state changes, or
     * always with forceUpdate.
     */
    public void setCaptionsVisible(boolean visible, boolean forceUpdate) {
        Bundle args = getArguments();
        // The new value is compared with the stored one before overwriting it, so a repeated call
        // with the same value touches no views.
        boolean changed = args.getBoolean(CAPTIONS_VISIBLE) != visible;
        args.putBoolean(CAPTIONS_VISIBLE, visible);
        // Before onCreateView (titleView still null) only the bundle is updated; onCreateView
        // reads it when it builds the views.
        if ((changed || forceUpdate) && titleView != null) {
            showCaptions(visible);
        }
    }

    private void showCaptions(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        captionView.setVisibility(visibility);
    }
}
