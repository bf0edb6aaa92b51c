/*
 * Reacts only to the JPush notification-opened action and ignores every other broadcast.
 */
package com.home.softoutfit.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Opens MessageActivity with the extras of an opened push notification.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent message = new Intent(context, MessageActivity.class);
            // putExtras copies the push intent's extras, so MessageActivity reads the keys JPush
            // delivered.
            message.putExtras(intent);
            // A receiver's Context is not an Activity, so starting one from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            message.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(message);
        }
    }
}
