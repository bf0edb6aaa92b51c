/*
 * Sets the share text, and an image built from imageUrl, on the given Umeng controller. It does
 * not open the share panel itself.
 */
package com.home.softoutfit.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {

    public static void share(Activity activity, UMSocialService controller, String content, String imageUrl) {
        controller.setShareContent(content);
        controller.setShareMedia(new UMImage(activity, imageUrl));
    }
}
