/*
 * Shows a dialog asking the user to log in first. Cancel only closes it, and confirm opens
 * LoginActivity.
 */
package com.home.softoutfit.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.home.softoutfit.module.LoginActivity;

public class LoginHintUtils {

    public static void hint(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("请先登录!")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same context both hosts the dialog and starts the login screen, so
                        // it must be one that can show a dialog.
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                })
                .show();
    }
}
