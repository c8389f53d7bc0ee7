package com.mivorio.dev623845.app663346;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public final void a(GlideBuilder builder) {
        // Assigns DecodeFormat.PREFER_ARGB_8888 on the builder, Glide's preference for full 32-bit
        // colour.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }

}
