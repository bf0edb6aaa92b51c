/*
 * Shows the signed-in user's profile and lets each field be edited. onCreate fills the labels from
 * the user saved in PreferenceUtils, then posts a request whose reply fills the apartment, style
 * and budget lists and reveals the container. Each row click starts an editor activity for a
 * result under its own request code. onActivityResult refreshes the matching label, mostly by
 * rereading PreferenceUtils, and marks this activity RESULT_OK. Portrait picks come back under two
 * codes and are uploaded as a multipart POST; on success the local file is shown and its path
 * stored.
 */
package com.home.softoutfit.module.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Apartment;
import com.home.softoutfit.model.Budget;
import com.home.softoutfit.model.DemandData;
import com.home.softoutfit.model.DesignerInfoR;
import com.home.softoutfit.model.NonData;
import com.home.softoutfit.model.NormalUserInfo;
import com.home.softoutfit.model.Style;
import com.home.softoutfit.model.User;
import com.home.softoutfit.module.LoginActivity;
import com.home.softoutfit.module.home.ApartmentActivity;
import com.home.softoutfit.module.home.SelectCityActivity;
import com.home.softoutfit.module.home.StyleActivity;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.BitmapUtils;
import com.home.softoutfit.util.FileUtils;
import com.home.softoutfit.util.PreferenceUtils;
import com.home.softoutfit.util.ProgressDialogUtils;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 个人资料界面
 */
public class PersonDataActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Request codes sent with startActivityForResult and matched again in onActivityResult; they
     * must stay distinct from each other and from the two portrait codes 65536 and 65537 handled
     * there.
     */
    public static final int REQUEST_NICK_NAME = 0;
    public static final int REQUEST_TRUE_NAME = 1;
    public static final int REQUEST_GENDER = 2;
    public static final int REQUEST_CITY = 3;
    public static final int REQUEST_AREA = 4;
    public static final int REQUEST_ADDRESS = 5;
    public static final int REQUEST_STYLE = 6;
    public static final int REQUEST_APARTMENT = 7;
    public static final int REQUEST_COMPANY = 8;
    public static final int REQUEST_WORK_YEAR = 9;
    public static final int REQUEST_DESIGNER_STYLE = 10;
    public static final int REQUEST_DESIGNER_DESC = 12;
    /**
     * Handler message code; handleMessage reruns demandInit when a message with this what arrives
     * on mHandler.
     */
    public static final int INIT_MESSAGE = 13;
    private LinearLayout mLlyPortrait;
    private ImageView mIvPortrait;
    private LinearLayout mLlyNickName;
    private LinearLayout mLlyTrueName;
    private LinearLayout mLlyGender;
    private LinearLayout mLlyCity;
    private LinearLayout mLlyStyle;
    private LinearLayout mLlyApartment;
    private LinearLayout mLlyArea;
    private LinearLayout mLlyAddress;
    private Button mBtnExit;
    /**
     * Option lists filled only by the demand response and handed to the picker activities; they
     * stay empty until that response succeeds. The designer-style click sets isSelected flags on
     * the mStyles entries, so the room-style picker receives the same marked objects.
     */
    private ArrayList<Apartment> mApartments;
    private ArrayList<Style> mStyles;
    private Toolbar mToolbar;
    private TextView mTvNickName;
    private TextView mTvTrueName;
    private TextView mTvGender;
    private TextView mTvCity;
    private TextView mTvStyle;
    private TextView mTvApartment;
    private TextView mTvArea;
    private TextView mTvAddress;
    private TextView mTvAreaUnit;
    private Handler mHandler;
    /**
     * Budget options appended by the demand response alongside the other two lists.
     */
    private ArrayList<Budget> mBudgets;
    /**
     * Path of the portrait file being uploaded. The upload callback reads this field rather than
     * its own argument, so it shows whichever file was picked last.
     */
    private String mCurrFile;
    private LinearLayout mLlyDesigner;
    private LinearLayout mLlyNormalUser;
    private TextView mTvCompany;
    private LinearLayout mLlyCompany;
    private TextView mTvWorkYear;
    private LinearLayout mLlyWorkYear;
    private TextView mTvDesignerStyle;
    private LinearLayout mLlyDesignerStyle;
    private TextView mTvDesignerAddress;
    private LinearLayout mLLyDesignerAddress;
    private TextView mTvDesc;
    private LinearLayout mLlyDesc;
    /**
     * Snapshot of the stored user, read once in initData; later edits refresh labels from
     * PreferenceUtils, not from this object.
     */
    private User mUser;
    private LinearLayout mLlyContainer;

    /**
     * Order matters: views are bound before the toolbar and initData use them, and the lists are
     * created before demandInit so the response callback can append to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_data);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "个人资料");
        initData();
        // The lists are built after initData, which does not touch them, and before any request
        // can complete.
        mApartments = new ArrayList<>();
        mStyles = new ArrayList<>();
        mBudgets = new ArrayList<>();
        // Main-looper handler with this activity as its callback, so messages run handleMessage on
        // the UI thread.
        mHandler = new Handler(
                getMainLooper(),
                this
        );
        // The progress dialog stays up until the demand reply arrives; success, a non-"1" status
        // and a network error each dismiss it.
        ProgressDialogUtils.show(this);
        demandInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen directly instead of using the default
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view, then routes all clickable rows and the exit button to onClick, which tells
     * them apart by id. The container gets no listener; it is only made visible once the demand
     * data has loaded.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar_personData);
        mLlyPortrait = (LinearLayout) findViewById(R.id.lly_personData_portrait);
        mIvPortrait = (ImageView) findViewById(R.id.iv_personData_portrait);
        mLlyNickName = (LinearLayout) findViewById(R.id.lly_personData_nickName);
        mTvNickName = (TextView) findViewById(R.id.tv_personData_nickName);
        mLlyTrueName = (LinearLayout) findViewById(R.id.lly_personData_trueName);
        mTvTrueName = (TextView) findViewById(R.id.tv_personData_trueName);
        mLlyGender = (LinearLayout) findViewById(R.id.lly_personData_gender);
        mTvGender = (TextView) findViewById(R.id.tv_personData_gender);
        mLlyCity = (LinearLayout) findViewById(R.id.lly_personData_city);
        mTvCity = (TextView) findViewById(R.id.tv_personData_city);
        mLlyStyle = (LinearLayout) findViewById(R.id.lly_personData_style);
        mTvStyle = (TextView) findViewById(R.id.tv_personData_style);
        mLlyApartment = (LinearLayout) findViewById(R.id.lly_personData_apartment);
        mTvApartment = (TextView) findViewById(R.id.tv_personData_apartment);
        mLlyArea = (LinearLayout) findViewById(R.id.lly_personData_area);
        mTvArea = (TextView) findViewById(R.id.tv_personData_area);
        mTvAreaUnit = (TextView) findViewById(R.id.tv_personData_areaUnit);
        mLlyAddress = (LinearLayout) findViewById(R.id.lly_personData_address);
        mTvAddress = (TextView) findViewById(R.id.tv_personData_address);
        mBtnExit = (Button) findViewById(R.id.btn_personData_exit);
        mLlyCompany = (LinearLayout) findViewById(R.id.lly_personData_company);
        mTvCompany = (TextView) findViewById(R.id.tv_personData_company);
        mLlyWorkYear = (LinearLayout) findViewById(R.id.lly_personData_workYear);
        mTvWorkYear = (TextView) findViewById(R.id.tv_personData_workYear);
        mLlyDesignerStyle = (LinearLayout) findViewById(R.id.lly_personData_designerStyle);
        mTvDesignerStyle = (TextView) findViewById(R.id.tv_personData_designerStyle);
        mLLyDesignerAddress = (LinearLayout) findViewById(R.id.lly_personData_designerAddress);
        mTvDesignerAddress = (TextView) findViewById(R.id.tv_personData_designerAddress);
        mLlyDesc = (LinearLayout) findViewById(R.id.lly_personData_designerDesc);
        mTvDesc = (TextView) findViewById(R.id.tv_personData_designerDesc);
        mLlyNormalUser = (LinearLayout) findViewById(R.id.lly_personData_normalUser);
        mLlyDesigner = (LinearLayout) findViewById(R.id.lly_personData_designer);
        mLlyContainer = (LinearLayout) findViewById(R.id.lly_personData_container);

        mLlyPortrait.setOnClickListener(this);
        mLlyNickName.setOnClickListener(this);
        mLlyTrueName.setOnClickListener(this);
        mLlyGender.setOnClickListener(this);
        mLlyCity.setOnClickListener(this);
        mLlyStyle.setOnClickListener(this);
        mLlyApartment.setOnClickListener(this);
        mLlyArea.setOnClickListener(this);
        mLlyAddress.setOnClickListener(this);
        mLlyCompany.setOnClickListener(this);
        mLlyWorkYear.setOnClickListener(this);
        mLlyDesignerStyle.setOnClickListener(this);
        mLLyDesignerAddress.setOnClickListener(this);
        mLlyDesc.setOnClickListener(this);
        mBtnExit.setOnClickListener(this);
    }

    private void initData() {
        // Unit label for the area row, rendered from HTML as m with a superscript 2.
        mTvAreaUnit.setText(Html.fromHtml("m<sup><font size=\"4\">2</font></sup>"));
        // The stored user is read field by field; an empty portrait string skips the image and
        // leaves the layout's default picture.
        mUser = PreferenceUtils.getUser(this);
        mTvNickName.setText(mUser.nick_name);
        mTvTrueName.setText(mUser.truename);
        // Gender "1" shows male; any other value, null included, shows female. onActivityResult
        // uses the same rule.
        mTvGender.setText(TextUtils.equals(mUser.gender, "1") ? "男" : "女");
        // 头像的填充
        if (!TextUtils.equals(mUser.portrait, "")) {
            // A value starting with http is loaded remotely through Picasso with a placeholder;
            // any other value is treated as a local file path, which is what modifyPortrait stores
            // after an upload, and is scaled to the view.
            if (mUser.portrait.startsWith("http")) {
                Picasso.with(this).load(mUser.portrait).placeholder(R.mipmap.ic_default_portrait).into(mIvPortrait);
            } else {
                Bitmap bitmap = BitmapUtils.scaleImage(mIvPortrait, mUser.portrait);
                mIvPortrait.setImageBitmap(bitmap);
            }
        }

        // role_type "0" shows the normal-user rows and hides the designer rows; every other value
        // does the reverse. Both branches write the city into the same label.
        if (TextUtils.equals(mUser.role.role_type, "0")) {
            mLlyNormalUser.setVisibility(View.VISIBLE);
            mLlyDesigner.setVisibility(View.GONE);
            NormalUserInfo normalUserInfo = mUser.normalUser_info;
            mTvCity.setText(normalUserInfo.city);
            mTvStyle.setText(normalUserInfo.roomStyleText);
            mTvApartment.setText(normalUserInfo.apartmentText);
            mTvArea.setText(normalUserInfo.size);
            mTvAddress.setText(normalUserInfo.address);
            mTvStyle.setText(normalUserInfo.roomStyleText);
            mTvApartment.setText(normalUserInfo.apartmentText);
        } else {
            mLlyNormalUser.setVisibility(View.GONE);
            mLlyDesigner.setVisibility(View.VISIBLE);
            DesignerInfoR designerInfoR = mUser.designer_info;
            mTvCity.setText(designerInfoR.city);
            mTvCompany.setText(designerInfoR.company);
            mTvWorkYear.setText(designerInfoR.work_year);
            mTvDesignerStyle.setText(designerInfoR.beGoodAtStyleText);
            mTvDesignerAddress.setText(designerInfoR.address);
            mTvDesc.setText(designerInfoR.myDescription);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for all rows; each case opens an editor for a result or, for the exit
        // button, a confirmation dialog.
        switch (v.getId()) {
            case R.id.lly_personData_portrait:
                // The dialog's camera and album picks return to this activity's onActivityResult
                // under codes 65536 and 65537; the camera path is read from the fragment's static
                // sFilePath.
                ModifyPortraitDialogFragment dialogFragment = ModifyPortraitDialogFragment.newInstance();
                dialogFragment.show(getSupportFragmentManager(), "");
                break;
            case R.id.lly_personData_nickName:
                // Generic text editor chosen by the type_modify extra; on RESULT_OK the label is
                // refreshed from the value then stored in PreferenceUtils.
                Intent nickName = new Intent(this, ModifyPersonDataActivity.class);
                nickName.putExtra("type_modify", ModifyPersonDataActivity.TYPE_NICK_NAME);
                startActivityForResult(nickName, REQUEST_NICK_NAME);
                break;
            case R.id.lly_personData_trueName:
                Intent trueName = new Intent(this, ModifyPersonDataActivity.class);
                trueName.putExtra("type_modify", ModifyPersonDataActivity.TYPE_TRUE_NAME);
                startActivityForResult(trueName, REQUEST_TRUE_NAME);
                break;
            case R.id.lly_personData_gender:
                Intent gender = new Intent(this, ModifyPersonDataActivity.class);
                gender.putExtra("type_modify", ModifyPersonDataActivity.TYPE_GENDER);
                startActivityForResult(gender, REQUEST_GENDER);
                break;
            case R.id.lly_personData_city:
                // The city picker reports the chosen name back in the city_name extra.
                Intent city = new Intent(this, SelectCityActivity.class);
                city.putExtra("type_city", SelectCityActivity.TYPE_MODIFY_CITY);
                startActivityForResult(city, REQUEST_CITY);
                break;
            case R.id.lly_personData_style:
                Intent style = new Intent(this, StyleActivity.class);
                // Passes the current style list, which is empty if the demand reply has not
                // arrived yet.
                style.putParcelableArrayListExtra("type_styles", mStyles);
                style.putExtra("type_style", StyleActivity.TYPE_MODIFY_ROOM_STYLE);
                startActivityForResult(style, REQUEST_STYLE);
                break;
            case R.id.lly_personData_apartment:
                Intent apartment = new Intent(this, ApartmentActivity.class);
                apartment.putParcelableArrayListExtra("type_apartments", mApartments);
                apartment.putExtra("type_apartment", ApartmentActivity.TYPE_MODIFY_APARTMENT);
                startActivityForResult(apartment, REQUEST_APARTMENT);
                break;
            case R.id.lly_personData_area:
                Intent area = new Intent(this, ModifyPersonDataActivity.class);
                area.putExtra("type_modify", ModifyPersonDataActivity.TYPE_AREA);
                startActivityForResult(area, REQUEST_AREA);
                break;
            case R.id.lly_personData_address:
                Intent address = new Intent(this, ModifyPersonDataActivity.class);
                address.putExtra("type_modify", ModifyPersonDataActivity.TYPE_ADDRESS);
                startActivityForResult(address, REQUEST_ADDRESS);
                break;
            case R.id.lly_personData_company:
                Intent company = new Intent(this, ModifyPersonDataActivity.class);
                company.putExtra("type_modify", ModifyPersonDataActivity.TYPE_COMPANY);
                startActivityForResult(company, REQUEST_COMPANY);
                break;
            case R.id.lly_personData_workYear:
                Intent workYear = new Intent(this, ModifyPersonDataActivity.class);
                workYear.putExtra("type_modify", ModifyPersonDataActivity.TYPE_WORK_YEAR);
                startActivityForResult(workYear, REQUEST_WORK_YEAR);
                break;
            case R.id.lly_personData_designerStyle:
                // Marks the designer's saved styles as selected before opening the picker. The
                // saved ids use the format written in onActivityResult, e.g. "3;7;" splits to "3"
                // and "7" because split drops the trailing empty piece, and each matching style
                // gets isSelected 1. Flags are only set, never cleared here, so earlier marks
                // persist between clicks.
                String[] beGoodAtStyleIds = PreferenceUtils.getDesignerStyle(this).style_id.split(";");
                for (Style style1 : mStyles) {
                    for (String id : beGoodAtStyleIds) {
                        if (TextUtils.equals(style1.style_id, id)) {
                            style1.isSelected = 1;
                            break;
                        }
                    }
                }
                Intent designerStyle = new Intent(this, StyleActivity.class);
                designerStyle.putParcelableArrayListExtra("type_styles", mStyles);
                designerStyle.putExtra("type_style", StyleActivity.TYPE_MODIFY_DESIGNER_STYLE);
                startActivityForResult(designerStyle, REQUEST_DESIGNER_STYLE);
                break;
            case R.id.lly_personData_designerAddress:
                // Reuses the address editor type and REQUEST_ADDRESS, so its result refreshes both
                // address labels.
                Intent designerAddress = new Intent(this, ModifyPersonDataActivity.class);
                designerAddress.putExtra("type_modify", ModifyPersonDataActivity.TYPE_ADDRESS);
                startActivityForResult(designerAddress, REQUEST_ADDRESS);
                break;
            case R.id.lly_personData_designerDesc:
                Intent designerDesc = new Intent(this, ModifyPersonDataActivity.class);
                designerDesc.putExtra("type_modify", ModifyPersonDataActivity.TYPE_DESIGNER_DESC);
                startActivityForResult(designerDesc, REQUEST_DESIGNER_DESC);
                break;
            case R.id.btn_personData_exit:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Logging out clears the login flag and stored cookie before opening the login
                // screen and finishing, so later requests send an empty Cookie.
                builder.setTitle("温馨提示")
                        .setMessage("确定要退出吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceUtils.setLogin(PersonDataActivity.this, false);
                                PreferenceUtils.setCookie(PersonDataActivity.this, "");
                                Intent login = new Intent(PersonDataActivity.this, LoginActivity.class);
                                startActivityForResult(login, REQUEST_NICK_NAME);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled editor leaves every label unchanged. Any
        // successful edit also sets RESULT_OK on this activity for whatever started it.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            switch (requestCode) {
                case REQUEST_NICK_NAME:
                    mTvNickName.setText(PreferenceUtils.getNickName(this));
                    break;
                case REQUEST_TRUE_NAME:
                    mTvTrueName.setText(PreferenceUtils.getTrueName(this));
                    break;
                case REQUEST_GENDER:
                    mTvGender.setText(TextUtils.equals(PreferenceUtils.getGender(this), "1") ? "男" : "女");
                    break;
                case REQUEST_CITY:
                    // Expects data to carry the city_name extra; the city is shown but not saved
                    // here.
                    String city = data.getStringExtra("city_name");
                    mTvCity.setText(city);
                    break;
                case REQUEST_AREA:
                    mTvArea.setText(PreferenceUtils.getArea(this));
                    break;
                case REQUEST_ADDRESS:
                    mTvAddress.setText(PreferenceUtils.getAddress(this));
                    // Both address labels are set because the normal-user and designer address
                    // rows share this request code.
                    mTvDesignerAddress.setText(PreferenceUtils.getAddress(this));
                    break;
                case REQUEST_STYLE:
                case REQUEST_DESIGNER_STYLE:
                    // Joins the returned styles into names and ids, each followed by ";". For
                    // styles (3, "A") and (7, "B") the ids become "3;7;" and the names "A;B;". The
                    // pair is stored as one Style, room or designer by request code, and the names
                    // with their trailing ";" go to the label. An empty list stores and shows
                    // empty strings.
                    ArrayList<Style> styles = data.getParcelableArrayListExtra("type_styles");
                    StringBuilder builderStr = new StringBuilder();
                    StringBuilder builderId = new StringBuilder();
                    for (Style style : styles) {
                        builderStr.append(style.style_name).append(";");
                        builderId.append(style.style_id).append(";");
                    }
                    Style style = new Style();
                    style.style_id = builderId.toString();
                    style.style_name = builderStr.toString();
                    if (requestCode == REQUEST_STYLE) {
                        PreferenceUtils.setRoomStyle(this, style);
                        mTvStyle.setText(builderStr.toString());
                    } else {
                        PreferenceUtils.setDesignerStyle(this, style);
                        mTvDesignerStyle.setText(builderStr.toString());
                    }
                    break;
                case REQUEST_APARTMENT:
                    // The single chosen apartment comes back under the plural key type_apartments;
                    // its name is shown and the whole object saved.
                    Apartment currApartment = data.getParcelableExtra("type_apartments");
                    mTvApartment.setText(currApartment.apartment_name);
                    PreferenceUtils.setApartment(this, currApartment);
                    break;
                case REQUEST_COMPANY:
                    mTvCompany.setText(PreferenceUtils.getCompany(this));
                    break;
                case REQUEST_WORK_YEAR:
                    mTvWorkYear.setText(PreferenceUtils.getWorkYear(this));
                    break;
                case REQUEST_DESIGNER_DESC:
                    mTvDesc.setText(PreferenceUtils.getDesc(this));
                    break;
                // 拍照返回的头像
                case 65536:
                    // Camera result: the photo path is taken from the fragment's static field, not
                    // from data.
                    mCurrFile = ModifyPortraitDialogFragment.sFilePath;
                    modifyPortrait(mCurrFile);
                    break;
                // 相册选取的头像
                case 65537:
                    // Album result: the returned content URI is resolved to a file path before
                    // uploading.
                    Uri uri = data.getData();
                    mCurrFile = FileUtils.getRealPathFromURI(this, uri);
                    modifyPortrait(mCurrFile);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the picked file as a multipart POST with mod 1, act 58 and the file under Filedata,
     * sending the stored cookie as the session. If the file cannot be opened, a failure toast is
     * shown and no request is sent.
     */
    private void modifyPortrait(String filePath) {
        AjaxParams params = new AjaxParams();
        params.put("mod", "1");
        params.put("act", "58");
        try {
            params.put("Filedata", new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(this, "头像修改失败");
            return;
        }
        FinalHttp http = new FinalHttp();
        http.addHeader("Cookie", PreferenceUtils.getCookie(this));
        // Reply handling: status "1" shows and stores the local file, any other status shows the
        // server's info text, and a transport failure shows a generic message.
        http.post("https://api.home.example/index.php/api/main", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                // The reply is parsed as NonData; only its status and info fields are read.
                NonData nonData = gson.fromJson(s, NonData.class);
                if (TextUtils.equals(nonData.status, "1")) {
                    // Shows the local file instead of reloading from the server, and stores its
                    // path so a later initData takes the non-http branch.
                    Bitmap bitmap = BitmapUtils.scaleImage(mIvPortrait, mCurrFile);
                    mIvPortrait.setImageBitmap(bitmap);
                    PreferenceUtils.setUserPortrait(PersonDataActivity.this, mCurrFile);
                    ToastUtils.show(PersonDataActivity.this, "头像修改成功");
                } else {
                    ToastUtils.show(PersonDataActivity.this, nonData.info);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastUtils.show(PersonDataActivity.this, "头像修改失败");
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INIT_MESSAGE:
                demandInit();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Requests the option lists with mod 1 and act 38; the reply is parsed into DemandData and
     * dispatched to the listeners below through BaseActivity's doPost.
     */
    public void demandInit() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mod", "1");
        params.put("act", "38");
        GsonRequest<DemandData> gsonRequest = new GsonRequest<>(
                "https://api.home.example/index.php/api/main",
                DemandData.class,
                params,
                initSuccessfulListener(),
                errorListener()
        );
        doPost(gsonRequest);
    }

    /**
     * A status of "1" appends the apartments, styles and budgets, then dismisses the dialog and
     * reveals the container. addAll appends, so a second run of demandInit adds a second copy of
     * each list. Any other status dismisses the dialog, shows info and leaves the container
     * hidden.
     */
    private Response.Listener<DemandData> initSuccessfulListener() {
        return new Response.Listener<DemandData>() {
            @Override
            public void onResponse(DemandData response) {
                if (TextUtils.equals(response.status, "1")) {
                    mApartments.addAll(response.data.apartment);
                    mStyles.addAll(response.data.style);
                    mBudgets.addAll(response.data.budget);
                    ProgressDialogUtils.dismiss();
                    mLlyContainer.setVisibility(View.VISIBLE);
                } else {
                    ProgressDialogUtils.dismiss();
                    ToastUtils.show(PersonDataActivity.this, response.info);
                }
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtils.dismiss();
                ToastUtils.show(PersonDataActivity.this, "网络错误");
            }
        };
    }

}
