/*
 * Loads one booking by the ID passed in the launching intent and shows its name, phone, portrait,
 * date, time range and content. onCreate wires the views and posts the request at once, and
 * onResume shows a loading dialog while isFirst is still true; both the success and error
 * listeners dismiss that dialog. A success status copies the response data into mBooking and fills
 * the views through updateUI, and any other status shows the server's info text as a toast.
 */
package com.home.softoutfit.module.my;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.BookDetailData;
import com.home.softoutfit.model.Booking;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.DateFormatUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;
import com.squareup.picasso.Picasso;

import java.util.TreeMap;

/*
 * 预约详情界面
 */
public class BookingDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the booking ID as a string; it is read once in
     * onCreate.
     */
    public static final String BOOKING_ID = "booking_id";

    private String mBookingId; // 预约 ID
    /**
     * Stays true until the first onStop, so the loading dialog appears only on the first resume
     * and not when the user comes back to this screen later.
     */
    private boolean isFirst = true;
    private Booking mBooking; // 预约信息

    private Toolbar mToolbar; // 工具栏
    private TextView mTvName; // 姓名
    private TextView mTvPhone; // 手机号
    private TextView mTvDate; // 预约日期
    private TextView mTvTime; // 预约时间
    private TextView mTvContent; // 预约内容
    private ImageView mIvPortrait; // 头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        // Sent unchanged as the booking_id request parameter, so the ID must be present in the
        // intent before the request is built.
        mBookingId = getIntent().getStringExtra(BOOKING_ID);
        iniView();
        ToolbarUtils.show(this, mToolbar, true, "预约详情");
        isFirst = true;
        getBookingDetail();
    }

    /*
     * 初始化控件
     */
    private void iniView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_bookingDetail); // 工具栏
        mTvName = (TextView) findViewById(R.id.tv_bookingDetail_name); // 姓名
        mTvPhone = (TextView) findViewById(R.id.tv_bookingDetail_phone); // 手机号
        mTvDate = (TextView) findViewById(R.id.tv_bookingDetail_date); // 预约日期
        mTvTime = (TextView) findViewById(R.id.tv_bookingDetail_time); // 预约时间
        mTvContent = (TextView) findViewById(R.id.tv_bookingDetail_content); // 预约内容
        mIvPortrait = (ImageView) findViewById(R.id.iv_bookingDetail_portrait); // 头像
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFirst = false;
    }

    /*
     * 获取预约详情
     */
    private void getBookingDetail() {
        // Parameters are held in a TreeMap, so they are kept sorted by key; mod and act are fixed
        // values, and only booking_id changes between calls.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "62");
        params.put("booking_id", mBookingId);
        GsonRequest<BookDetailData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", BookDetailData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    /*
     * 成功回调(获取预约详情)
     */
    private Response.Listener<BookDetailData> successfulListener() {
        return new Response.Listener<BookDetailData>() {

            @Override
            public void onResponse(BookDetailData response) {
                ProgressDialogCommon.dismissLoading();
                if (TextUtils.equals(response.status, "1")) {
                    mBooking = response.data;
                    updateUI();
                } else {
                    ToastUtils.show(BookingDetailActivity.this, response.info);
                }
            }
        };
    }

    /*
     * 失败回调(获取预约详情) 重写错误监听
     */
    @Override
    protected Response.ErrorListener errorListener() {
        // Keeps the base class's error listener and wraps it: the loading dialog is dismissed
        // first, then the base handling runs if the base returned a listener.
        final Response.ErrorListener listener = super.errorListener();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        };
    }

    /*
     * 更新界面
     */
    private void updateUI() {
        mTvName.setText(mBooking.name);
        mTvPhone.setText(mBooking.mobile);
        // The portrait is loaded only when its URL is not the empty string; the default portrait
        // image is shown until Picasso finishes loading.
        if (!TextUtils.equals(mBooking.portrait, "")) {
            Picasso.with(this).load(mBooking.portrait).placeholder(R.mipmap.ic_default_portrait).into(mIvPortrait);
        }
        mTvDate.setText(mBooking.booking_date);
        // Appending three zeros multiplies the whole-number time text by 1000, e.g. 1500000000
        // becomes 1500000000000, before DateFormatUtils formats it; the begin and end results are
        // joined with a hyphen.
        String beginTime = DateFormatUtils.formatTime(mBooking.begin_time + "000");
        String endTime = DateFormatUtils.formatTime(mBooking.end_time + "000");
        mTvTime.setText(beginTime + "-" + endTime);
        mTvContent.setText(mBooking.content);
    }

}
