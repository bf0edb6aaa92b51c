/*
 * Stand-in for Umeng's UMImage: a plain stand-in of the share service's image, written for this
 * project. It only keeps the image URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }
}
