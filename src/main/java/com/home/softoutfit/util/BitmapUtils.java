package com.home.softoutfit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapUtils {

    // decodes a local image sampled down to about the size of the target view
    public static Bitmap scaleImage(ImageView target, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = target.getWidth();
        int height = target.getHeight();
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (height <= 0 && params != null) {
            height = params.height;
        }
        // not laid out and no fixed size: the screen width bounds it
        int screen = target.getResources().getDisplayMetrics().widthPixels;
        if (width <= 0) {
            width = screen;
        }
        if (height <= 0) {
            height = screen;
        }

        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
