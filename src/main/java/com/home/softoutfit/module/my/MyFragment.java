/*
 * Shows the profile tab: a header with portrait, name and gender icon, and a set of rows that open
 * other screens. Login state is read from PreferenceUtils on each use, never cached here. The
 * header is refreshed by updateUI on three paths: in onActivityCreated when logged in, when a
 * screen started with REQUEST_LOGIN_MY returns RESULT_OK, and when a local broadcast with action
 * UPDATE_USER arrives. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * follows the fragment's lifetime rather than its view's. Clicks on any row other than the header
 * are gated behind a login prompt.
 */
package com.home.softoutfit.module.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Role;
import com.home.softoutfit.model.User;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.util.BitmapUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.squareup.picasso.Picasso;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action string that other code can send through LocalBroadcastManager to make this fragment
     * reload the header from stored user data.
     */
    public static final String UPDATE_USER = "update_user";
    /**
     * One request code serves both the login screen and the profile screen, so a RESULT_OK from
     * either one leads to the same header refresh.
     */
    private static final int REQUEST_LOGIN_MY = 0x00000;

    private LinearLayout mLLyLoin;
    private Toolbar mToolbar;
    private ImageView mIvPortrait, mIvSex;
    private TextView mTvName;
    /**
     * mLlyDesignerItem and mLlyNormalItem are group containers whose visibility updateUI switches
     * by role; they get no click listener, unlike the other rows.
     */
    private LinearLayout mLlyMyWork, mLlyMyOrderRob, mLlyMyAttention, mLlyMyBooking, mLlyMyCollect, mLlyMyDemand, mLlySetting, mLLyMyPayOrder,
            mLlyDesignerItem, mLlyNormalItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(UPDATE_USER);
        // Registered with the activity context; it must stay paired with the unregister in
        // onDestroy, or the receiver keeps a reference to this fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields must be bound here before updateUI runs, which is why the first refresh
        // happens in onActivityCreated, after onViewCreated.
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When logged out nothing is changed, so the layout's own default portrait and text stay
        // visible.
        if (PreferenceUtils.isLogin(getActivity())) {
            updateUI();
        }
    }

    private void initView(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_my);
        mLLyLoin = (LinearLayout) view.findViewById(R.id.lly_my_login);
        mIvPortrait = (ImageView) view.findViewById(R.id.iv_my_portrait);
        mTvName = (TextView) view.findViewById(R.id.tv_my_name);
        mIvSex = (ImageView) view.findViewById(R.id.iv_my_sex);
        mLlyMyWork = (LinearLayout) view.findViewById(R.id.lly_myWork);
        mLlyMyOrderRob = (LinearLayout) view.findViewById(R.id.lly_myOrder_rob);
        mLlyMyAttention = (LinearLayout) view.findViewById(R.id.lly_myAttention);
        mLlyMyBooking = (LinearLayout) view.findViewById(R.id.lly_myBooking);
        mLlyMyCollect = (LinearLayout) view.findViewById(R.id.lly_myCollect);
        mLlyMyDemand = (LinearLayout) view.findViewById(R.id.lly_my_demand);
        mLlySetting = (LinearLayout) view.findViewById(R.id.lly_my_setting);
        mLlyDesignerItem = (LinearLayout) view.findViewById(R.id.lly_my_designerItem);
        mLlyNormalItem = (LinearLayout) view.findViewById(R.id.lly_my_normalItem);
        mLLyMyPayOrder = (LinearLayout) view.findViewById(R.id.lly_my_payOrder);

        // Only these nine views get this listener; onClick decides by view id which screen to
        // open.
        mLLyLoin.setOnClickListener(this);
        mLlyMyWork.setOnClickListener(this);
        mLlyMyOrderRob.setOnClickListener(this);
        mLlyMyAttention.setOnClickListener(this);
        mLlyMyBooking.setOnClickListener(this);
        mLlyMyCollect.setOnClickListener(this);
        mLlyMyDemand.setOnClickListener(this);
        mLlySetting.setOnClickListener(this);
        mLLyMyPayOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The header row opens the profile when logged in and the login screen otherwise; both use
        // REQUEST_LOGIN_MY so a RESULT_OK return refreshes the header.
        if (v.getId() == R.id.lly_my_login) {
            if (PreferenceUtils.isLogin(getActivity())) {
                // 跳转到个人资料页面
                Intent personData = new Intent(getActivity(), PersonDataActivity.class);
                startActivityForResult(personData, REQUEST_LOGIN_MY);
            } else {
                // 跳转到登录页面
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(login, REQUEST_LOGIN_MY);
            }
        } else {
            // Every row except the header requires login; when logged out a dialog is shown and
            // the return keeps the switch below from opening the target screen.
            if (!PreferenceUtils.isLogin(getActivity())) {
                // 未登录
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("请先登录！");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Confirming starts login for a result, so a successful login refreshes the header
                // through onActivityResult; the row that was tapped is not reopened afterwards.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent login = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(login, REQUEST_LOGIN_MY);
                    }
                });
                builder.show();
                return;
            }
            // These screens are started without a result, so nothing they return reaches
            // onActivityResult; an id not listed here does nothing.
            switch (v.getId()) {
                case R.id.lly_myWork:
                    Intent myWork = new Intent(getActivity(), MyWorkActivity.class);
                    startActivity(myWork);
                    break;
                case R.id.lly_myOrder_rob:
                    // 跳转到[我的订单(抢单)]
                    Intent myOrder = new Intent(getActivity(), RobOrderActivity.class);
                    startActivity(myOrder);
                    break;
                case R.id.lly_myAttention:
                    // 跳转到[我的关注]
                    Intent myAttention = new Intent(getActivity(), MyAttentionActivity.class);
                    startActivity(myAttention);
                    break;
                case R.id.lly_myBooking:
                    // 跳转到[我的预约]
                    Intent myBooking = new Intent(getActivity(), MyBookingActivity.class);
                    startActivity(myBooking);
                    break;
                case R.id.lly_myCollect:
                    Intent myCollect = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(myCollect);
                    break;
                case R.id.lly_my_demand:
                    Intent myDemand = new Intent(getActivity(), MyDemandActivity.class);
                    startActivity(myDemand);
                    break;
                case R.id.lly_my_payOrder:
                    // 跳转到[我的订单(付款)]
                    Intent payOrder = new Intent(getActivity(), MyPayOrderActivity.class);
                    startActivity(payOrder);
                    break;
                case R.id.lly_my_setting:
                    Intent setting = new Intent(getActivity(), SettingActivity.class);
                    startActivity(setting);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: a cancelled login comes back with RESULT_CANCELED and leaves the
        // header unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN_MY) {
            // 登录成功,更新UI显示
            updateUI();
        }
    }

    /**
     * 更新个人资料UI显示
     */
    public void updateUI() {
        // The user is loaded before the login check, but its fields are read only in the logged-in
        // branch.
        User user = PreferenceUtils.getUser(getActivity());
        if (PreferenceUtils.isLogin(getActivity())) {
            // 已登录
            if (!TextUtils.equals(user.portrait, "")) {
                // A value starting with "http" is loaded by Picasso with the default portrait as
                // placeholder; any other value is handed to BitmapUtils.scaleImage together with
                // the target view.
                if (user.portrait.startsWith("http")) {
                    // 网络图片
                    Picasso.with(getActivity()).load(user.portrait).placeholder(R.mipmap.ic_default_portrait).into(mIvPortrait);
                } else {
                    // 本地bitmap
                    Bitmap bitmap = BitmapUtils.scaleImage(mIvPortrait, user.portrait);
                    mIvPortrait.setImageBitmap(bitmap);
                }
            }
            mTvName.setText(user.truename);
            Role role = PreferenceUtils.getRole(getActivity());
            // A role_type of "1" shows the designer group and hides the normal one; any other
            // value, null included, since TextUtils.equals treats null as unequal to "1", shows
            // the normal group.
            if (TextUtils.equals(role.role_type, "1")) {
                // 设计师
                mLlyDesignerItem.setVisibility(View.VISIBLE);
                mLlyNormalItem.setVisibility(View.GONE);
            } else {
                mLlyDesignerItem.setVisibility(View.GONE);
                mLlyNormalItem.setVisibility(View.VISIBLE);
            }
            // Gender "1" picks the boy icon; every other value, null included, picks the girl
            // icon.
            if (TextUtils.equals(PreferenceUtils.getGender(getActivity()), "1")) {
                mIvSex.setImageResource(R.mipmap.ic_sex_boy_white);
            } else {
                mIvSex.setImageResource(R.mipmap.ic_sex_girl_white);
            }
        } else {
            // The logged-out branch resets only the portrait and name; the role groups and gender
            // icon keep their last state.
            mIvPortrait.setImageResource(R.mipmap.ic_default_portrait);
            mTvName.setText("登录");
        }
    }

    // 更新个人资料UI显示 广播接收者
    private class UpdateUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate admits only UPDATE_USER, so this check matters
            // only if the receiver is registered for other actions too.
            if (TextUtils.equals(intent.getAction(), UPDATE_USER)) {
                // 登录成功,更新UI显示
                updateUI();
            }
        }
    }

    /**
     * Built by the field initializer at construction, so it is already non-null when onCreate
     * registers it.
     */
    private UpdateUserReceiver receiver = new UpdateUserReceiver();

}
