/*
 * Checks that the app's Glide set-up decodes a JPEG asset into a full-colour ARGB_8888 bitmap.
 */
package com.mivorio.dev623845.app663346;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void theAppsGlideDecodesJpegInFullColour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Creating the Glide instance first applies the modules that the manifest declares.
        Glide.get(context); // reads the manifest's modules
        FutureTarget<Bitmap> load = Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + Screens.DIR + "rose.jpg"))
                .asBitmap().into(40, 40);
        // The blocking get runs on a worker thread, since Glide refuses it on the main thread;
        // meanwhile the loop idles the main looper, where Glide posts its work, until the result
        // arrives.
        CompletableFuture<Bitmap> bitmap = CompletableFuture.supplyAsync(() -> {
            try {
                return load.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        while (!bitmap.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.get().getConfig());
    }
}
