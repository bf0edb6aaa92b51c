/*
 * Shows one order's processing screen. It loads the order's current stage from the server, lights
 * the four stage icons up to that stage and, for users whose role type is not "0", unlocks only
 * the next stage together with a photo grid for the upload. getOrderDealData (act 68) fills the
 * screen through successfulListener. Tapping a stage sets mStatus, and the commit button runs
 * upload (act 67), which posts that status, the location, the service place and the chosen photos
 * as a multipart request. Leaving through the toolbar home arrow or the back key sends a local
 * ACTION_ORDER_DEAL broadcast carrying mAutoUpdateStatus, which changes only after a load or a
 * successful upload.
 */
package com.home.softoutfit.module.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.R;
import com.home.softoutfit.customview.ExpendedGridView;
import com.home.softoutfit.model.CameraItem;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.OrderDealData;
import com.home.softoutfit.model.Role;
import com.home.softoutfit.module.my.adapter.OrderDealPictureAdapter;
import com.home.softoutfit.module.my.adapter.UploadCameraAdapter;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.FileUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @Description: {订单处理详情页面}
 */
public class OrderDealActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Action of the local broadcast sent when this screen is left, so a receiver can refresh the
     * order's status.
     */
    public static final String ACTION_ORDER_DEAL = "action_order_deal";
    /**
     * Extra key holding the status string in that broadcast. It can be null if the order data
     * never loaded.
     */
    public static final String ORDER_STATUS = "order_status";
    /**
     * Request code for the comment screen. It must stay distinct from the 65536 and 65537 codes
     * handled in onActivityResult.
     */
    public static final int REQUEST_COMMENT = 0;


    //退出时候使用的状态
    private String mAutoUpdateStatus;

    private Toolbar mToolbar;
    private ExpendedGridView mGvUploadOrderDealPicture;
    private Button mBtnCommit;
    private FrameLayout mFlyDemand;
    private FrameLayout mFlyMeasure;
    private FrameLayout mFlyPlan;
    private FrameLayout mFlyExperience;
    private ImageView mIvDemand;
    private ImageView mIvMeasure;
    private ImageView mIvPlan;
    private ImageView mIvExperience;
    private ExpendedGridView mGvOrderDealPicture;
    private EditText mEtServicePlace;
    private LinearLayout mLlyUploadPhoto;
    private LinearLayout mLlyContainer;
    /**
     * Photos picked for upload. Unless six photos have been picked, the list ends with one
     * TYPE_ADD placeholder whose file is empty, so it holds at most six real photos. upload strips
     * that placeholder before sending.
     */
    private List<CameraItem> mUploadCameraItems;
    private OrderDealPictureAdapter mOrderDealPictureAdapter;
    private UploadCameraAdapter mUploadCameraAdapter;
    /**
     * Status that will be submitted. It starts as the server's status and is changed by taps on
     * the stage tiles.
     */
    private String mStatus;

    private String mDefaultStatus;//默认的状态
    private String mOrderId;
    private Role mRole;
    private LinearLayout mLlyOrderData;
    private Button mBtnComment;
    /**
     * "0" means the designer can still be commented on. It is filled from the server only for role
     * type "0" and becomes "1" after a comment screen returns RESULT_OK.
     */
    private String mCommentDesignerStatus;
    /**
     * Shows the loading dialog in onResume only on the first resume. onStop clears it, so coming
     * back from the camera or comment screen shows no second loading dialog.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deal);
        mOrderId = getIntent().getStringExtra("order_id");
        iniView();
        ToolbarUtils.show(this,mToolbar,true,"订单处理");
        mUploadCameraItems = new ArrayList<>();
        // Seeds the grid with the add placeholder. Without it there would be no tile from which to
        // add the first photo.
        mUploadCameraItems.add(new CameraItem("", UploadCameraAdapter.TYPE_ADD));
        mUploadCameraAdapter = new UploadCameraAdapter(this,mUploadCameraItems);
        mGvUploadOrderDealPicture.setAdapter(mUploadCameraAdapter);

        // Reset before the request so the onResume that follows onCreate shows the loading dialog.
        // Both listeners dismiss it.
        isFirst = true;
        getOrderDealData();
    }

    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_orderDeal);
        mGvUploadOrderDealPicture = (ExpendedGridView) findViewById(R.id.gv_orderDeal_camera);
        mBtnCommit = (Button) findViewById(R.id.btn_orderDeal_commit);
        mFlyDemand = (FrameLayout) findViewById(R.id.fly_orderDeal_demand);
        mFlyMeasure = (FrameLayout) findViewById(R.id.fly_orderDeal_measure);
        mFlyPlan = (FrameLayout) findViewById(R.id.fly_orderDeal_plan);
        mFlyExperience = (FrameLayout) findViewById(R.id.fly_orderDeal_experience);
        mIvDemand = (ImageView) findViewById(R.id.iv_orderDeal_demand);
        mIvMeasure = (ImageView) findViewById(R.id.iv_orderDeal_measure);
        mIvPlan = (ImageView) findViewById(R.id.iv_orderDeal_plan);
        mIvExperience = (ImageView) findViewById(R.id.iv_orderDeal_experience);
        mGvOrderDealPicture = (ExpendedGridView)findViewById(R.id.gv_orderDeal_pictures);
        mEtServicePlace = (EditText) findViewById(R.id.et_orderDeal_servicePlace);
        mLlyUploadPhoto = (LinearLayout)findViewById(R.id.lly_orderDeal_uploadPhoto);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_orderDeal_container);
        mLlyOrderData = (LinearLayout)findViewById(R.id.lly_orderDeal_orderData);
        mBtnComment = (Button) findViewById(R.id.btn_orderDeal_comment);

        mFlyDemand.setOnClickListener(this);
        mFlyMeasure.setOnClickListener(this);
        mFlyPlan.setOnClickListener(this);
        mFlyExperience.setOnClickListener(this);
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A size below 2 means only the placeholder is present, so at least one photo is
                // needed. For example, [add] gives size 1 and shows a toast. Six photos with no
                // placeholder gives size 6 and passes.
                if(mUploadCameraItems.size() < 2){
                    ToastUtils.show(OrderDealActivity.this,"请添加照片");
                }else {
                    // The dialog is dismissed in upload's error path and in both HTTP callbacks.
                    ProgressDialogUtils.show(OrderDealActivity.this,"正在提交...");
                    upload();
                }
            }
        });
        //角色为1时只能查看评价，否则根据是否已评价设计师决定是评价还是查看
        mBtnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comment = new Intent(OrderDealActivity.this, CommentDesignerActivity.class);
                comment.putExtra("order_id",mOrderId);
                Role role = PreferenceUtils.getRole(OrderDealActivity.this);
                // Role type "1" always opens the comment screen in view mode. Other roles comment
                // or view depending on mCommentDesignerStatus.
                if(TextUtils.equals(role.role_type,"1")){
                    comment.putExtra("type_comment", CommentDesignerActivity.TYPE_LOOK_COMMENT);
                }else {
                    if(TextUtils.equals(mCommentDesignerStatus,"0")){//可以评论
                        comment.putExtra("type_comment",CommentDesignerActivity.TYPE_COMMENT_DESIGNER);
                    }else {//查看评论
                        comment.putExtra("type_comment",CommentDesignerActivity.TYPE_LOOK_COMMENT);
                    }
                }
                // The result is handled under REQUEST_COMMENT in onActivityResult, which switches
                // the button to view mode without reloading.
                startActivityForResult(comment,REQUEST_COMMENT);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar home arrow goes through the same broadcast as the back key, so the status is
        // reported whichever way the user leaves.
        if(item.getItemId() == android.R.id.home){
            Intent intent = new Intent();
            intent.setAction(ACTION_ORDER_DEAL);
            intent.putExtra(ORDER_STATUS,mAutoUpdateStatus);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Sends the status before the activity finishes, mirroring the home-arrow path.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_ORDER_DEAL).putExtra(ORDER_STATUS, mAutoUpdateStatus));
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirst){
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFirst=false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled photo pick, change nothing.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 65536://拍照
                    // The camera path is read from a static field of ModifyPortraitDialogFragment,
                    // not from the result intent.
                    String cameraFile = ModifyPortraitDialogFragment.sFilePath;
                    updateCamera(cameraFile);
                    break;

                case 65537://相册
                    // The album result carries a content Uri, which is turned into a file path
                    // because upload builds File objects from paths.
                    Uri uri = data.getData();
                    String pictureFile = FileUtils.getRealPathFromURI(this,uri);
                    updateCamera(pictureFile);
                    break;
                case REQUEST_COMMENT:
                    mBtnComment.setText("查看评价");
                    // Marked locally as commented, so the next tap opens the comment screen in
                    // view mode.
                    mCommentDesignerStatus = "1";//已评论设计师
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each stage tile works as a toggle. Selecting it sets mStatus to that stage's number, and
        // deselecting restores the status loaded from the server. Only the tile that
        // successfulListener re-enabled responds to taps, because a disabled view does not deliver
        // clicks. For example, with a loaded status of "1", tapping measure gives "2", and tapping
        // it again gives "1".
        switch (v.getId()){
            case R.id.fly_orderDeal_demand:
                if(mIvDemand.isSelected()){
                    mIvDemand.setSelected(false);
                    mStatus = mDefaultStatus;
                }else{
                    mIvDemand.setSelected(true);
                    mStatus= "1";
                }
                break;
            case R.id.fly_orderDeal_measure:
                if(mIvMeasure.isSelected()){
                    mIvMeasure.setSelected(false);
                    mStatus = mDefaultStatus;
                }else{
                    mIvMeasure.setSelected(true);
                    mStatus= "2";
                }
                break;
            case R.id.fly_orderDeal_plan:
                if(mIvPlan.isSelected()){
                    mIvPlan.setSelected(false);
                    mStatus = mDefaultStatus;
                }else {
                    mIvPlan.setSelected(true);
                    mStatus= "3";
                }
                break;
            case R.id.fly_orderDeal_experience:
                if(mIvExperience.isSelected()){
                    mIvExperience.setSelected(false);
                    mStatus = mDefaultStatus;
                }else {
                    mIvExperience.setSelected(true);
                    mStatus= "4";
                }
                break;
        }
    }

    //文件操作的回调
    private void updateCamera(String file){
        //加一个
        int size = mUploadCameraItems.size();
        // Replaces the last item, the placeholder, with the new photo. The size here is taken
        // before the change. For example, [a, add] has size 2, becomes [a, b] and then gets the
        // placeholder back. At size 6 the sixth photo takes the placeholder's slot and no new one
        // is added.
        mUploadCameraItems.remove(size-1);
        mUploadCameraItems.add(new CameraItem(file, UploadCameraAdapter.TYPE_CAMERA));
        //最大加一个占位的，加满6个的时候就不加了
        if(size < 6) mUploadCameraItems.add(new CameraItem("", UploadCameraAdapter.TYPE_ADD));
        mUploadCameraAdapter.notifyDataSetChanged();
    }


    /**
     * Sends the stage change as a multipart form. The server reads mod and act to choose the
     * operation.
     */
    private void upload() {
        AjaxParams params = new AjaxParams();
        params.put("mod","1");
        params.put("act","67");
        params.put("orderId",mOrderId);
        // String concatenation turns a null mStatus into the text "null" rather than failing.
        params.put("status","" + mStatus);
        params.put("lng",""+MainApplication.geoLng);
        params.put("lat",""+MainApplication.geoLat);
        params.put("servicePlaceText",mEtServicePlace.getText().toString());
        //如果最后一个是占位的，那么可用的数据个数就是-1
        int size = mUploadCameraItems.size();
        // Drops the trailing placeholder from the count. For example, [a, b, add] sends 2 files,
        // while six photos with no placeholder sends all 6.
        if (size > 0 && TextUtils.isEmpty(mUploadCameraItems.get(size - 1).file)) {
            size--;
        }
        for (int i = 0; i < size; i++) {
            // The loop index is appended so that files added within the same millisecond still get
            // distinct form keys.
            String currentTime = "png" + System.currentTimeMillis() + i;
            String file = mUploadCameraItems.get(i).file;
            File upload;
            try {
                upload = new File(file);
                // AjaxParams.put with a File declares FileNotFoundException. A single missing file
                // aborts the whole submission after the dialog is dismissed.
                params.put(currentTime,upload);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ProgressDialogUtils.dismiss();
                ToastUtils.show(OrderDealActivity.this, "提交失败");
                return;
            }
        }
        FinalHttp http = new FinalHttp();
        // Passes the stored session cookie, since FinalHttp does not share cookies with the Volley
        // requests.
        http.addHeader("Cookie",PreferenceUtils.getCookie(this));
        http.post("https://api.service.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                ProgressDialogUtils.dismiss();
                Gson gson = new Gson();
                NonData nonData = gson.fromJson(s, NonData.class);
                // On success, only mAutoUpdateStatus and the photo grid are reset. The stage
                // icons, mDefaultStatus and the tiles' enabled states keep the state from the last
                // load.
                if (TextUtils.equals(nonData.status, "1")) {
                    ToastUtils.show(OrderDealActivity.this, "处理成功");
                    mAutoUpdateStatus = mStatus;
                    mUploadCameraItems.clear();
                    mUploadCameraItems.add(new CameraItem("", UploadCameraAdapter.TYPE_ADD));
                    mUploadCameraAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(OrderDealActivity.this, nonData.info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ProgressDialogUtils.dismiss();
                ToastUtils.show(OrderDealActivity.this, "提交失败");
            }
        });
    }

    /**
     * 获取订单的处理数据
     */
    private void getOrderDealData() {
        // The TreeMap keeps the parameters ordered by key before they are handed to doPost.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mod","1");
        params.put("act","68");
        params.put("orderId",mOrderId);
        GsonRequest<OrderDealData> gsonRequest = new GsonRequest<OrderDealData>("https://api.service.example/index.php/api/main",OrderDealData.class,params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    private Response.Listener<OrderDealData> successfulListener() {
        return new Response.Listener<OrderDealData>() {
            @Override
            public void onResponse(OrderDealData response) {
                // Runs on every response, including a non-"1" status, so the loading dialog never
                // stays up.
                ProgressDialogCommon.dismissLoading();
                mRole = PreferenceUtils.getRole(OrderDealActivity.this);
                if(TextUtils.equals(response.status,"1")){
                    // All three status fields start equal. Only mStatus changes on tile taps, and
                    // only mAutoUpdateStatus changes after an upload.
                    mStatus = response.data.status;
                    mDefaultStatus = response.data.status;
                    mAutoUpdateStatus = response.data.status;
                    //状态条指示
                    //避免逆向操作，流程单项操作
                    mFlyDemand.setEnabled(false);
                    mFlyMeasure.setEnabled(false);
                    mFlyPlan.setEnabled(false);
                    mFlyExperience.setEnabled(false);
                    // Stays -1 for any status outside "0" to "4", so no tile is enabled and the
                    // upload area keeps its layout visibility.
                    int itemPosition = -1;
                    switch (response.data.status){
                        case "0":
                            itemPosition = 0;
                            break;
                        case "1":
                            itemPosition = 1;
                            mIvDemand.setSelected(true);
                            break;
                        case "2":
                            itemPosition = 2;
                            mIvDemand.setSelected(true);
                            mIvMeasure.setSelected(true);
                            break;
                        case "3":
                            itemPosition = 3;
                            mIvDemand.setSelected(true);
                            mIvMeasure.setSelected(true);
                            mIvPlan.setSelected(true);
                            break;
                        case "4":
                            itemPosition = 4;
                            mIvDemand.setSelected(true);
                            mIvMeasure.setSelected(true);
                            mIvPlan.setSelected(true);
                            mIvExperience.setSelected(true);
                            break;
                    }
                    // The comment button appears only when the order has reached stage "4". The
                    // text set for role type "0" below still applies when the button is hidden.
                    if(TextUtils.equals(response.data.status,"4")){
                        mBtnComment.setVisibility(View.VISIBLE);
                        mBtnComment.setText("查看评价");
                    }else {
                        mBtnComment.setVisibility(View.GONE);
                    }
                    // Role type "0" can only view. All tiles stay disabled and the upload area is
                    // hidden, but its comment state is recorded for the button.
                    if(TextUtils.equals(mRole.role_type,"0")){
                        mCommentDesignerStatus = response.data.appraiseDesigner;
                        mLlyUploadPhoto.setVisibility(View.GONE);
                        if(TextUtils.equals(response.data.appraiseDesigner,"1")){//已评论设计师
                            mBtnComment.setText("查看评价");
                        }else {//没评论设计师
                            mBtnComment.setText("评价设计师");
                        }
                    }else {
                        //只开放下一步的操作
                        switch (itemPosition){
                            // For example, a status of "2" enables only the plan tile, so the flow
                            // can move forward by exactly one stage.
                            case 0:
                                mFlyDemand.setEnabled(true);
                                break;
                            case 1:
                                mFlyMeasure.setEnabled(true);
                                break;
                            case 2:
                                mFlyPlan.setEnabled(true);
                                break;
                            case 3:
                                mFlyExperience.setEnabled(true);
                                break;
                            case 4://流程已完成，隐藏上传照片
                                mLlyUploadPhoto.setVisibility(View.GONE);
                                break;
                        }
                    }
                    List<String> pics = response.data.orderDealPics;
                    // The section of earlier processing photos is hidden when the server returns
                    // none.
                    if(pics.size() > 0){
                        mLlyOrderData.setVisibility(View.VISIBLE);
                    }else {
                        mLlyOrderData.setVisibility(View.GONE);
                    }
                    mOrderDealPictureAdapter = new OrderDealPictureAdapter(OrderDealActivity.this,pics);
                    mGvOrderDealPicture.setAdapter(mOrderDealPictureAdapter);
                    //地理位置
                    String locationName = MainApplication.cityName == null ? "" : MainApplication.cityName;
                    // Pre-fills the service place with the current city, or an empty string when
                    // no city is known. The user can still edit it.
                    mEtServicePlace.setText(locationName);
                    // The main content is revealed only after a successful load, so a failed load
                    // leaves it hidden.
                    mLlyContainer.setVisibility(View.VISIBLE);
                }else {
                    ToastUtils.show(OrderDealActivity.this,response.info);
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
            }
        };
    }
}
