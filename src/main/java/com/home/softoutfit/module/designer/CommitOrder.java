/*
 * Order screen that takes a six-string list from the "listData" intent extra and posts it with mod
 * 1, act 23 as soon as it opens. A reply with status "1" shows a toast and sets the status text to
 * success. Any other status shows the server's info text and leaves the status text unchanged.
 * Request errors go to the inherited error listener.
 */
package com.home.softoutfit.module.designer;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.CommitBackData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class CommitOrder extends BaseActivity {

    private TextView tv_commit_order_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_order_result);
        tv_commit_order_state = (TextView) findViewById(R.id.tv_commit_order_state);
        // Positional list: designer id, date, morning flag, start time, end time, content. The
        // caller must supply at least six entries in this order, or get throws.
        ArrayList<String> commitOrderDataList = getIntent().getExtras().getStringArrayList("listData");
        commitOrder(commitOrderDataList);
    }

    public void commitOrder(ArrayList<String> commitOrderDataList) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "23");
        params.put("designer_id", commitOrderDataList.get(0));
        params.put("date", commitOrderDataList.get(1));
        params.put("is_morning", commitOrderDataList.get(2));
        params.put("start_time", commitOrderDataList.get(3));
        params.put("end_time", commitOrderDataList.get(4));
        params.put("content", commitOrderDataList.get(5));
        GsonRequest<CommitBackData> gsonRequest = new GsonRequest<CommitBackData>("https://api.shop.example/index.php/api/main", CommitBackData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    public Response.Listener<CommitBackData> successfulListener() {
        return new Response.Listener<CommitBackData>() {


            @Override
            public void onResponse(CommitBackData response) {
                // Only "1" counts as success, a stricter test than login's "not 0"; other statuses
                // leave the state text unchanged.
                if ("1".equals(response.status.toString())) {
                    ToastUtils.show(CommitOrder.this, "提交成功");
                    tv_commit_order_state.setText("成功");
                } else {
                    ToastUtils.show(CommitOrder.this, response.info);
                }
            }
        };
    }
}
