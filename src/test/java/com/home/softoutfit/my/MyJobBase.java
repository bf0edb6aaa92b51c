package com.home.softoutfit.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.home.softoutfit.JobTestBase;
import com.home.softoutfit.MainActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;

import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the My-tab job tests; a tall screen keeps every row of a list laid out. */
@Config(qualifiers = "h2000dp")
public abstract class MyJobBase extends JobTestBase {

    /** Logs in and opens the entry of the My tab with this id; returns the screen it started. */
    static Activity fromMy(String phone, int entry) throws Exception {
        login(phone, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tv_main_my);
        click(main, entry);
        return follow(main);
    }

    static void menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The intent of the screen the activity started last, checked to be of this class. */
    static Intent started(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The visible view under the activity showing exactly this text, or null. */
    static View withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view with this id in the row showing the text. */
    static void clickRow(Activity activity, String text, int id) {
        View view = withText(activity, text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a photo: the camera writes a small image where the chooser asked, then returns. */
    static void takePhoto(Activity activity) throws Exception {
        dialogItem(0);
        Intent camera = shadowOf(activity).peekNextStartedActivity();
        try (InputStream in = MyJobBase.class.getResourceAsStream("/img/red.png")) {
            Files.copy(in, new File(ModifyPortraitDialogFragment.sFilePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static View find(View view, Object what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
