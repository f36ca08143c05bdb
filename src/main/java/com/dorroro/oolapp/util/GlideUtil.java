package com.dorroro.oolapp.util;

import com.bumptech.glide.module.AppGlideModule;

public class GlideUtil extends AppGlideModule {

    /**
     * Returns its argument unchanged; nothing is created or cached here.
     */
    public static GlideRequests getInstance(GlideRequests glide) {

        return glide;

    }

}
