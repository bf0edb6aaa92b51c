/*
 * Fragment counterpart of BaseActivity. It sends requests through the queue that
 * BaseActivity.requestQueue hands out and builds the same dialog-closing error listener.
 */
package com.home.softoutfit;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    protected void doPost(Request<?> request) {
        // getActivity() is null when the fragment is not attached. The queue is then null unless
        // it was already made.
        RequestQueue queue = BaseActivity.requestQueue(getActivity());
        // With no queue, the request is dropped without a callback.
        if (queue != null) {
            queue.add(request);
        }
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ProgressDialogCommon.dismissLoading();
                ToastUtils.show(getActivity(), "网络错误");
            }
        };
    }
}
