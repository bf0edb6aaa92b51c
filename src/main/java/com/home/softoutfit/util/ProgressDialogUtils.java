package com.home.softoutfit.util;

import android.app.ProgressDialog;
import android.content.Context;

// one modal progress dialog for the whole app
public class ProgressDialogUtils {

    private static ProgressDialog sDialog;

    public static void show(Context context) {
        show(context, "加载中...");
    }

    public static void show(Context context, String message) {
        dismiss();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(message);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog == null) {
            return;
        }
        try {
            sDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // its window is gone with its activity
        }
        sDialog = null;
    }
}
