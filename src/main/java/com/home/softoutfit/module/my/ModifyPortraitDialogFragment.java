/*
 * Lists two choices, and the chosen item's index is also the request code of the system activity
 * it starts. Starting from the fragment sends the result to the fragment's host. The camera branch
 * creates a uniquely named file in the app's private files folder and publishes its path in
 * sFilePath for whoever handles the result. It then hands the camera a FileProvider content URI
 * with write permission. The dialog dismisses itself right after either start.
 */
package com.home.softoutfit.module.my;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;

/**
 * Picks a photo from the camera (request 0, written to sFilePath) or the gallery (request 1). Started
 * from this fragment, so the host receives the support library's fragment request codes.
 */
public class ModifyPortraitDialogFragment extends DialogFragment {
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 1;
    /**
     * Static so it outlives this dialog, which is gone before the camera returns. Each camera
     * choice overwrites it, and the gallery choice leaves it unchanged.
     */
    public static String sFilePath;

    public static ModifyPortraitDialogFragment newInstance() {
        return new ModifyPortraitDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera entry, so the item index is compared with its
                        // request code. Any other index picks the gallery.
                        if (which == REQUEST_CAMERA) {
                            // The millisecond timestamp gives each capture its own name, e.g.
                            // photo_1000.jpg, then photo_2000.jpg a second later.
                            File file = new File(getActivity().getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                            sFilePath = file.getAbsolutePath();
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The authority is the package name plus .fileprovider. It has to
                            // match a provider the app declares, with a path covering the files
                            // folder, or getUriForFile fails.
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider", file));
                            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(camera, REQUEST_CAMERA);
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
