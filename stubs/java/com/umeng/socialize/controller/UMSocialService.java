/*
 * Stand-in for Umeng's UMSocialService: a plain stand-in of the share service, written for this
 * project. openShare shows the content it was given (text and image URL) in a plain dialog titled
 * "分享"; nothing goes over the network.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    private String mShareContent;
    private UMImage mShareMedia;

    UMSocialService() {
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMImage media) {
        mShareMedia = media;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        StringBuilder message = new StringBuilder(mShareContent == null ? "" : mShareContent);
        if (mShareMedia != null && mShareMedia.toUrl() != null) {
            message.append('\n').append(mShareMedia.toUrl());
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享")
                .setMessage(message.toString())
                .setNegativeButton("关闭", null)
                .show();
    }
}
