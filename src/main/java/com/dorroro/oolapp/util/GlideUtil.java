/*
 * Marks the app's Glide module for Glide's annotation processor, which generates GlideRequests;
 * getInstance returns its argument unchanged.
 */
package com.dorroro.oolapp.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlideUtil extends AppGlideModule {

    public static GlideRequests getInstance(GlideRequests glide) {

        return glide;

    }

}
