/*
 * Lets the user tick any number of styles from a list the caller passes in, then either returns
 * them or first saves them on the server. Taps toggle isSelected between 0 and 1 on the passed
 * Style objects, which the adapter and mStyles share. Confirm rebuilds mCurrStyles from the ticked
 * entries in list order. In the two modify modes their ids are posted, and the success listener
 * returns mCurrStyles; any other mode returns them straight away.
 */
package com.home.softoutfit.module.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.Style;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class StyleActivity extends BaseActivity {
    public static final String TYPE_STYLE = "type_style";       // 样式类型
    /**
     * Extra key used both for the incoming style list and for the returned selection.
     */
    public static final String TYPE_STYLES = "type_styles";     // 样式集合
    public static final int TYPE_MODIFY_ROOM_STYLE = 0;         // 修改房间风格
    public static final int TYPE_MODIFY_DESIGNER_STYLE = 1;     // 修改设计师风格
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private StyleAdapter mStyleAdapter;
    private ArrayList<Style> mStyles;
    /**
     * Built on each confirm and read by the success listener, so it holds the selection that was
     * sent.
     */
    private ArrayList<Style> mCurrStyles;
    private int mTypeModifyStyle;

    @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apartment);
        // -1 when the extra is missing, which selects the return-only path at confirm.
        mTypeModifyStyle = getIntent().getIntExtra(TYPE_STYLE, -1);
        // The isSelected flags carried by the incoming styles decide which rows start ticked.
        mStyles = getIntent().getParcelableArrayListExtra(TYPE_STYLES);
        mCurrStyles = new ArrayList<>();
        initView();
        ToolbarUtils.show(this, mToolbar, true, "选择风格(可多选)");
        // The adapter gets the same list, so toggling a row changes the objects that confirm
        // reads.
        mStyleAdapter = new StyleAdapter(mStyles);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mStyleAdapter);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_apartment);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView_apartment);
    }

    @Override
public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_style, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            // Selected styles are collected in list order, afresh on each confirm.
            if (id == R.id.style_confirm) {
                // Clearing first stops repeated confirms from adding the same style twice.
                mCurrStyles.clear();
                for (Style style : mStyles) {
                    if (style.isSelected == 1) {
                        mCurrStyles.add(style);
                    }
                }
                // Only the two modify modes contact the server; otherwise the result is returned
                // at once and may be an empty list.
                if (mTypeModifyStyle == TYPE_MODIFY_ROOM_STYLE || mTypeModifyStyle == TYPE_MODIFY_DESIGNER_STYLE) {
                    updateUserInfo(mTypeModifyStyle);
                } else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(TYPE_STYLES, mCurrStyles);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            // The confirm item is also passed to the superclass, whose return value becomes the
            // result.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void updateUserInfo(int type) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "59");
        // Example: ticked ids 3 and 7 build "3,7,", the trailing comma is cut to give "3,7", and
        // the param becomes "[3,7]"; with nothing ticked it becomes "[]".
        StringBuilder builder = new StringBuilder();
        for (Style style : mCurrStyles) {
            builder.append(style.style_id).append(",");
        }
        // 去掉末尾的逗号
        String style = builder.length() > 0 ? TextUtils.substring(builder, 0, builder.length() - 1) : "";
        // The mode picks the param name; only 0 or 1 reach here from the confirm handler.
        switch (type) {
            case TYPE_MODIFY_ROOM_STYLE:
                params.put("roomStyleId", "[" + style + "]");
                break;
            case TYPE_MODIFY_DESIGNER_STYLE:
                params.put("styleIds", "[" + style + "]");
                break;
            default:
                break;
        }
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.example/index.php/api/main",
                NonData.class,
                params,
                successfulListener(),
                errorListener());
        // Sent through the inherited doPost, which dispatches to the listeners passed in.
        doPost(gsonRequest);
    }

    private Response.Listener<NonData> successfulListener() {
        return new Response.Listener<NonData>() {
            @Override
public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // Only status "1" shows the toast and returns mCurrStyles; any other status leaves
                // the screen open with no message.
                if (TextUtils.equals(response.status, "1")) {
                    ToastUtils.show(StyleActivity.this, "修改成功");
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(TYPE_STYLES, mCurrStyles);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
    }

    private class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {
        /**
         * Same list as the activity's mStyles, so toggles made here are what confirm collects.
         */
        private ArrayList<Style> mStyles;

        public StyleAdapter(ArrayList<Style> styles) {
            mStyles = styles;
        }

        @Override
public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_demand, parent, false);
            return new StyleViewHolder(convertView);
        }

        @Override
public void onBindViewHolder(StyleViewHolder holder, final int position) {
            final Style style = mStyles.get(position);
            // 0 shows no mark and any other value shows the tick.
            if (style.isSelected == 0) {
                holder.tvDemand.setCompoundDrawables(null, null, null, null);
            } else {
                // Bounds are set before setCompoundDrawables, which draws the drawable at its
                // current bounds.
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_item_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvDemand.setCompoundDrawables(null, null, drawable, null);
            }
            holder.tvDemand.setText(style.style_name);
            holder.tvDemand.setOnClickListener(new View.OnClickListener() {
                @Override
public void onClick(View v) {
                    // Toggle: 0 becomes 1 and any other value becomes 0.
                    style.isSelected = style.isSelected == 0 ? 1 : 0;
                    // A full refresh redraws the tapped row with its new mark.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
public int getItemCount() {
            return mStyles.size();
        }

        public class StyleViewHolder extends RecyclerView.ViewHolder {
            public TextView tvDemand;

            public StyleViewHolder(View itemView) {
                super(itemView);
                tvDemand = (TextView) itemView.findViewById(R.id.tv_demand);
            }
        }
    }
}
