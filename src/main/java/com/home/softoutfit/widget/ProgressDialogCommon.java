package com.home.softoutfit.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

// the loading spinner of the list screens: one at a time, safe to dismiss at any moment
public class ProgressDialogCommon extends DialogFragment {

    private static ProgressDialogCommon sLoading;

    public static void loading(FragmentManager manager) {
        dismissLoading();
        sLoading = new ProgressDialogCommon();
        manager.beginTransaction().add(sLoading, "loading").commitAllowingStateLoss();
    }

    public static void dismissLoading() {
        if (sLoading == null) {
            return;
        }
        // a fragment whose activity is gone has no manager left
        if (sLoading.getFragmentManager() != null) {
            sLoading.dismissAllowingStateLoss();
        }
        sLoading = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            // restored with a recreated activity: its request is gone, so is the spinner
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        return progressBar;
    }
}
