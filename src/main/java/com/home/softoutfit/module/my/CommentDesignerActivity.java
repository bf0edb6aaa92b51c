/*
 * Serves two modes, chosen by the TYPE_COMMENT intent extra: rating the designer of the order
 * given by ORDER_ID, or viewing the rating already stored for it. In rating mode the container is
 * shown at once and the button sends the rating bar value, and a successful submit locks the bar,
 * hides the button and sets RESULT_OK. In viewing mode the stored score is requested in onCreate
 * and a loading indicator may be shown from onResume. Either outcome of that request ends with a
 * read-only bar and a hidden button.
 */
package com.home.softoutfit.module.my;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.DesignerScoreData;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.home.softoutfit.widget.ProgressDialogCommon;

import java.util.TreeMap;

public class CommentDesignerActivity extends BaseActivity {

    private Toolbar mToolbar;
    private RatingBar mRatingBar;
    private Button mBtnComment;
    private LinearLayout mLlyContainer;
    /**
     * Intent extra keys and mode values; a caller sets TYPE_COMMENT to one of the two int
     * constants and ORDER_ID to the order's id string.
     */
    public static final String TYPE_COMMENT = "type_comment";
    public static final int TYPE_COMMENT_DESIGNER = 0;
    public static final int TYPE_LOOK_COMMENT = 1;
    public static final String ORDER_ID = "order_id";
    /**
     * 页面类型：评价设计师或查看评价
     */
    private int mCurrType;

    /**
     * 是否已提交评价
     */
    private boolean mCommentDesigner = false;

    /**
     * Read once in onCreate and sent as orderId in both the submit and the lookup request.
     */
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_designer);
        // A missing extra falls back to viewing mode, so only an explicit TYPE_COMMENT_DESIGNER
        // enables rating.
        mCurrType = getIntent().getIntExtra(TYPE_COMMENT, TYPE_LOOK_COMMENT);
        mOrderId = getIntent().getStringExtra(ORDER_ID);
        initView();
        if (mCurrType == TYPE_COMMENT_DESIGNER) {
            ToolbarUtils.show(this, mToolbar, true, "评价设计师");
            mLlyContainer.setVisibility(View.VISIBLE);
        } else {
            ToolbarUtils.show(this, mToolbar, true, "查看评价");
            // In this mode the container is made visible only by the response or error listener of
            // this request.
            getDesignerScore();
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_commentDesigner);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar_commentDesigner);
        mBtnComment = (Button) findViewById(R.id.btn_commentDesigner);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_commentDesigner_container);
        mBtnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is sent as a float string, e.g. 3.5 stars becomes "3.5"; the dialog
                // opened here is closed by both listeners of the request.
                ProgressDialogUtils.show(CommentDesignerActivity.this);
                commentDesigner(mRatingBar.getRating() + "");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFristInto comes from BaseActivity; loading is shown only in viewing mode, where
        // getDesignerScore was already started in onCreate.
        if (isFristInto && mCurrType == TYPE_LOOK_COMMENT) {
            ProgressDialogCommon.loading(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isActionItemClick = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // RESULT_OK is reported only after a successful submission (set there too, for the
            // back key). Otherwise the result is left unset.
            if (mCommentDesigner) {
                setResult(Activity.RESULT_OK);
            }
            finish();
            isActionItemClick = true;
        } else {
            isActionItemClick = super.onOptionsItemSelected(item);
        }
        return isActionItemClick;
    }

    /**
     * 请求网络，提交设计师评分
     */
    private void commentDesigner(String designerScore) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "69");// 提交评价
        params.put("orderId", mOrderId);
        params.put("designerScore", designerScore);
        params.put("appraiseDesigner", "1");
        GsonRequest<NonData> gsonRequest = new GsonRequest<>("https://api.home-decor.example/index.php/api/main", NonData.class, params,
                commentSuccessfulListener(), commentErrorListener());
        doPost(gsonRequest);
    }

    /**
     * 请求 成功监听器
     */
    private Response.Listener<NonData> commentSuccessfulListener() {
        return new Response.Listener<NonData>() {
            @Override
            public void onResponse(NonData response) {
                ProgressDialogUtils.dismiss();
                // On any other status the button stays visible and the bar enabled, so the rating
                // can be sent again.
                if (TextUtils.equals(response.status, "1")) {
                    // INVISIBLE keeps the button's space in the layout, unlike the GONE used in
                    // viewing mode.
                    mBtnComment.setVisibility(View.INVISIBLE);
                    mRatingBar.setEnabled(false);
                    mCommentDesigner = true;
                    setResult(Activity.RESULT_OK);
                } else {
                    ToastUtils.show(CommentDesignerActivity.this, response.info);
                }
            }
        };
    }

    /**
     * 请求 失败 监听器
     */
    private Response.ErrorListener commentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is closed on error; the button stays usable for another try.
                ProgressDialogUtils.dismiss();
            }
        };
    }

    /**
     * 网络 请求   查看   评论
     */
    private void getDesignerScore() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "70");// 获取订单评分
        params.put("orderId", mOrderId);
        GsonRequest<DesignerScoreData> gsonRequest = new GsonRequest<>("https://api.home-decor.example/index.php/api/main", DesignerScoreData.class, params,
                getDesignerScoreSuccessfulListener(), getDesignerScoreErrorListener());
        doPost(gsonRequest);
    }

    /**
     * 请求 成功监听器
     */
    private Response.Listener<DesignerScoreData> getDesignerScoreSuccessfulListener() {
        return new Response.Listener<DesignerScoreData>() {
            @Override
            public void onResponse(DesignerScoreData response) {
                // Closes the loading indicator before the status is checked, so it is dismissed on
                // both outcomes.
                ProgressDialogCommon.dismissLoading();
                if (TextUtils.equals(response.status, "1")) {
                    // Float.parseFloat throws on a null or non-numeric designerScore, so this path
                    // expects a numeric string such as "4.5".
                    mRatingBar.setRating(Float.parseFloat(response.data.designerScore));
                    mBtnComment.setVisibility(View.GONE);
                    mRatingBar.setEnabled(false);
                    mLlyContainer.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.show(CommentDesignerActivity.this, response.info);
                }
            }
        };
    }

    /**
     * 请求 失败 监听器
     */
    private Response.ErrorListener getDesignerScoreErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogCommon.dismissLoading();
                // A failed lookup still opens the read-only view, showing a rating of 0.
                mRatingBar.setRating(0);
                mBtnComment.setVisibility(View.GONE);
                mRatingBar.setEnabled(false);
                mLlyContainer.setVisibility(View.VISIBLE);
            }
        };
    }
}
