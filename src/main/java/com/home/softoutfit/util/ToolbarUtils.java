package com.home.softoutfit.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class ToolbarUtils {

    // makes the toolbar the action bar, with the title and the up arrow (android.R.id.home)
    public static void show(AppCompatActivity activity, Toolbar toolbar, boolean homeAsUp, String title) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }
}
