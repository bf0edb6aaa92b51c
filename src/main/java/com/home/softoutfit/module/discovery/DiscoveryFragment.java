/*
 * Shows the discovery screen: a set of entries that open other screens, plus two item groups of
 * which one is shown depending on the signed-in user's role. updateUI applies that choice when the
 * view is built, when a started activity returns RESULT_OK, and when a local broadcast with the
 * UPDATE_USER action arrives, so other screens can trigger it after the user changes. The receiver
 * is registered in onCreate and unregistered in onDestroy, so it spans the fragment's lifetime
 * rather than its view's. Every click first checks the login state and shows a login hint instead
 * of navigating when nobody is signed in.
 */
package com.home.softoutfit.module.discovery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.api.maps.BasicMapActivity;
import com.home.softoutfit.model.Role;
import com.home.softoutfit.module.home.MuseumActivity;
import com.home.softoutfit.util.LoginHintUtils;
import com.home.softoutfit.util.PreferenceUtils;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener{

    private Toolbar mToolbar;
    private LinearLayout mLlyTaoOrder;
    private LinearLayout mLlyDesignerItem;
    private LinearLayout mLlyNormalItem;
    private LinearLayout mLlyNearbyDesigner;
    private LinearLayout mLlyNearbyMuseum;
    private LinearLayout ll_goto_designer_circle;//进入设计师圈

    /**
     * Action string of the local broadcast this fragment listens for; senders must use this same
     * value for updateUI to run.
     */
    public static final String UPDATE_USER = "update_user";

    /**
     * Created with the fragment so the same instance is passed to both register and unregister; a
     * different instance would not be removed.
     */
    private UpdateUserReceiver receiver = new UpdateUserReceiver();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listening starts before any view exists and is paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(UPDATE_USER);
        //注册广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up only after inflation finishes, and initView ends by applying the
        // role-based visibility.
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the discovery menu items; no item is handled here, since onOptionsItemSelected only
        // defers to the superclass.
        inflater.inflate(R.menu.menu_discovery, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same LocalBroadcastManager and receiver object that onCreate registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Binds the views and sets this fragment as click listener on four entries; the designer and
     * normal item groups only have their visibility changed, by updateUI.
     */
    private void initView(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolBar_discovery);
        ll_goto_designer_circle = (LinearLayout) view.findViewById(R.id.ll_goto_designer_circle);
        ll_goto_designer_circle.setOnClickListener(this);
        mLlyTaoOrder = (LinearLayout) view.findViewById(R.id.lly_discovery_taoOrder);
        mLlyDesignerItem = (LinearLayout) view.findViewById(R.id.lly_discovery_designerItem);
        mLlyNormalItem = (LinearLayout) view.findViewById(R.id.lly_discovery_normalItem);
        mLlyNearbyDesigner = (LinearLayout) view.findViewById(R.id.lly_discovery_nearbyDesigner);
        mLlyNearbyMuseum = (LinearLayout) view.findViewById(R.id.lly_discovery_nearbyMuseum);
        mLlyTaoOrder.setOnClickListener(this);
        mLlyNearbyDesigner.setOnClickListener(this);
        mLlyNearbyMuseum.setOnClickListener(this);
        updateUI();
    }

    @Override
    public void onClick(View v) {
        // The login check runs before the switch, so a signed-out user gets the hint for any entry
        // and no activity starts.
        if (!PreferenceUtils.isLogin(getActivity())) {
            LoginHintUtils.hint(getActivity());
        } else {
            // Each case starts its screen with a plain intent carrying no extras; an id not listed
            // does nothing.
            switch (v.getId()) {
                case R.id.ll_goto_designer_circle://设计师圈

                    Intent gotoCircle = new Intent(getActivity(), DesignerCircleActivity.class);
                    startActivity(gotoCircle);
                    break;

                case R.id.lly_discovery_taoOrder://淘单接口
                    Intent taoOrder = new Intent(getActivity(), TaoOrderActivity.class);
                    startActivity(taoOrder);
                    break;
                case R.id.lly_discovery_nearbyDesigner://附近设计师
                    Intent mapActivity = new Intent(getActivity(), BasicMapActivity.class);
                    startActivity(mapActivity);
                    break;
                case R.id.lly_discovery_nearbyMuseum://博物馆
                    Intent museum = new Intent(getActivity(), MuseumActivity.class);
                    startActivity(museum);
                    break;
            }
        }
    }

    /**
     * Picks the group from the stored role: role_type equal to "1" shows the designer group and
     * hides the normal one, any other value, including null, does the reverse. When not logged in
     * neither group is touched, so both keep whatever visibility the layout or an earlier call
     * gave them.
     */
    private void updateUI() {
        //根据role切换条目显示
        if (PreferenceUtils.isLogin(getActivity())) {
            Role role = PreferenceUtils.getRole(getActivity());
            if (TextUtils.equals(role.role_type, "1")) {
                //设计师
                mLlyDesignerItem.setVisibility(View.VISIBLE);
                mLlyNormalItem.setVisibility(View.GONE);
            } else {
                mLlyDesignerItem.setVisibility(View.GONE);
                mLlyNormalItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, leaves the groups unchanged; requestCode is not
        // checked, so every request that returns RESULT_OK triggers the refresh.
        if (resultCode == Activity.RESULT_OK) {
            updateUI();
        }
    }

    private class UpdateUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again although the filter only admits UPDATE_USER.
            if (TextUtils.equals(intent.getAction(), UPDATE_USER)) {
                updateUI();
            }
        }
    }
}
