/*
 * Base for the app's activities. It hands out one Volley request queue that is built lazily and
 * kept in a static field, sends requests through it with doPost, and builds an error listener that
 * closes both loading dialogs and shows a toast. isFristInto starts true and turns false on the
 * first onStop.
 */
package com.home.softoutfit;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

public class BaseActivity extends AppCompatActivity {

    private static RequestQueue sRequestQueue;

    // true until the screen has been stopped once
    protected boolean isFristInto = true;

    // the one queue of the app, shared with BaseFragment
    static RequestQueue requestQueue(Context context) {
        // A null context while the queue is still unset returns null, which is why BaseFragment
        // checks the result.
        if (sRequestQueue == null && context != null) {
            // Built on the application context, so the static queue does not keep the first
            // activity alive.
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFristInto = false;
    }

    protected void doPost(Request<?> request) {
        // Passing this is never null, so the queue always exists here.
        requestQueue(this).add(request);
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ProgressDialogCommon.dismissLoading();
                ToastUtils.show(BaseActivity.this, "网络错误");
            }
        };
    }
}
