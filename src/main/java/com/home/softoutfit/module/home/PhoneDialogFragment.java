/*
 * The phone number travels in the arguments Bundle set by newInstance, not in a field. This lets a
 * dialog rebuilt by the system, for example after rotation, still show and dial the same number.
 */
package com.home.softoutfit.module.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks whether to call the number, and dials it.
 */
public class PhoneDialogFragment extends DialogFragment {
    private static final String PHONE = "phone";

    public static PhoneDialogFragment newInstance(String phone) {
        Bundle args = new Bundle();
        args.putString(PHONE, phone);
        PhoneDialogFragment fragment = new PhoneDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the anonymous click listener below can capture it.
        final String phone = getArguments().getString(PHONE);
        return new AlertDialog.Builder(getActivity())
                .setTitle("拨打电话")
                .setMessage(phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the tel: number filled in, and
                        // the user still presses call there. So no call permission is needed,
                        // unlike ACTION_CALL.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                })
                .create();
    }
}
