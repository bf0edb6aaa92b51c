package com.home.softoutfit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.stubserver.ApiServer;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each job test against a fresh backend replacement on 127.0.0.1, through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    public static final String OWNER = "13800000001";
    public static final String DESIGNER = "13800000002";
    public static final String PASSWORD = "123456";

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        reset();
        server = ApiServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        reset();
    }

    /**
     * Statics outlive a test's screens, which Robolectric never destroys: the location, the single
     * loading dialogs, the local broadcasts' receivers, and FileProvider's paths (each test has
     * another files folder).
     */
    private static void reset() {
        MainApplication.cityName = null;
        MainApplication.geoLat = 0;
        MainApplication.geoLng = 0;
        ReflectionHelpers.setStaticField(ProgressDialogCommon.class, "sLoading", null);
        ReflectionHelpers.setStaticField(ProgressDialogUtils.class, "sDialog", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The rows of a table of the backend replacement, to read or change in place. */
    public List<Map<String, Object>> rowsOfServer(String table) {
        return ReflectionHelpers.<Map<String, List<Map<String, Object>>>>getField(server, "db").get(table);
    }

    /** Runs the main looper (Volley's and FinalHttp's deliveries) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending replies arrive when nothing visible tells that they did. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Launches the activity that the given one started last, with the intent it was started with. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing was started", next != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Logs in through LoginActivity, as a user does. */
    public static void login(String phone, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> PreferenceUtils.isLogin(login));
        settle();
    }

    /** How many rows the list, a RecyclerView or an AdapterView, holds. */
    public static int count(Activity activity, int list) {
        View view = activity.findViewById(list);
        return view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter().getCount() : ((RecyclerView) view).getAdapter().getItemCount();
    }

    /** Drags a finger over the view by dy: up from near its bottom (dy < 0), or down from near its top. */
    public static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 3, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls down from the top: the spinner starts. Robolectric never ends the spinner's view
     * animation, which is what calls the listener, so the listener the layout holds is called here.
     */
    public static void pullDown(Activity a, int refreshId) throws Exception {
        SwipeRefreshLayout rf = (SwipeRefreshLayout) a.findViewById(refreshId);
        drag(rf, 600);
        assertTrue(rf.isRefreshing());
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(rf)).onRefresh();
    }

    /** Scrolls the list to its end and pulls up on the loader around it, asking for the next page. */
    public static void pullUp(Activity activity, int list, int loader) {
        ((RecyclerView) activity.findViewById(list)).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        drag(activity.findViewById(loader), -300);
    }

    /** Picks the item at this position in the list of the dialog shown last. */
    public static void dialogItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of the started screen, once it finishes, back to the one that started it. */
    public static void giveBack(Activity from, Activity started) throws Exception {
        waitUntil(started::isFinishing);
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
