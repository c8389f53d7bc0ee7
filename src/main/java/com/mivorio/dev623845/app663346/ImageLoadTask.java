/*
 * Loads one asset image for one ImageView: the decode and the cache insert run on a background
 * thread, and the result is applied on the main thread.
 */
package com.mivorio.dev623845.app663346;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread into the BitmapCache, then shows it on the view if
 * the view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String assetPath;
    private final Resources resources;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
        this.resources = view.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Bitmap bitmap = null;
        try (InputStream in = resources.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read error or undecodable data leaves bitmap null: nothing is cached, onPostExecute
        // shows nothing, and the view keeps its tag.
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        // Cached even when the view has since been rebound, so a later request for the same asset
        // hits the cache.
        BitmapCache.getInstance(view.getContext()).put(assetPath, drawable);
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The tag check drops stale results: once the view is rebound to another asset, its tag no
        // longer equals assetPath. Clearing the tag afterwards marks the view as filled.
        if (drawable != null && assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
