/*
 * Lets a user book a designer for part of a morning or afternoon on today or one of the next four
 * days, then submits the booking. onCreate posts a schedule request for the designer id passed in
 * the intent. Its reply stores each day's availability, records today's date and the current time,
 * and marks today's morning and afternoon slots as booked or open. Taps on the date button or on a
 * slot time go through onClick, which rebuilds the date and time picker dialogs on each tap;
 * confirming a date re-renders the slots for that day and clears earlier time picks, and
 * confirming a time fills commitOrderData. The commit menu item needs a confirmed time, converts
 * the start and end to epoch seconds and posts the booking, closing the screen when the reply
 * status is "1".
 */
package com.home.softoutfit.module.designer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.home.softoutfit.BaseActivity;
import com.home.softoutfit.R;
import com.home.softoutfit.model.CommitBackData;
import com.home.softoutfit.model.CommitOrderData;
import com.home.softoutfit.model.DesignerWorkTimeData;
import com.home.softoutfit.network.GsonRequest;
import com.home.softoutfit.util.ToastUtils;
import com.home.softoutfit.util.ToolbarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

public class OrderDesignerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Identify which of the four slot time views opened the time picker; currentSelect holds one
     * of them so the picker listener, the confirm button and updateTimeView know which bound and
     * which half-day apply.
     */
    private static final int SELECT_AM_START = 1;
    private static final int SELECT_AM_END = 2;
    private static final int SELECT_PM_START = 3;
    private static final int SELECT_PM_END = 4;
    private static final String Tag = OrderDesignerActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tv_order_date;
    private TextView tv_order_date_label;
    private ImageButton ib_choose_date;
    private TextView tv_order_designer_reminder;
    private ImageView iv_choose_am;
    private TextView tv_am;
    private TextView tv_am_time1;
    private TextView tv_order_z1;
    private TextView tv_am_time2;
    private ImageView iv_choose_pm;
    private TextView tv_pm;
    private TextView tv_pm_time1;
    private TextView tv_order_z2;
    private TextView tv_pm_time2;
    private EditText et_demand;
    private TextView tv_close_date_chooser;
    private TextView tv_sure_date_chooser;
    private AlertDialog.Builder builder;
    private AlertDialog.Builder builder_time;
    private Dialog dialog;
    private Dialog dialog_time;
    /**
     * Date from the date picker as yyyy-MM-dd, or today when the picker was confirmed untouched.
     */
    private String useDate;
    /**
     * Time chosen for the current slot, already clamped to that half-day's range or set to its
     * default bound.
     */
    private String useTime;
    /**
     * Set by the schedule reply: index 0 holds today as yyyy-MM-dd and index 1 the current time as
     * HH:mm. It stays null until the reply arrives.
     */
    private String[] dateString;
    /**
     * Times confirmed in the highlighted half-day on the current date; null means that end has not
     * been picked yet.
     */
    private String selectedStartTime;
    private String selectedEndTime;
    private TextView tv_sure_time_chooser;
    private TextView tv_close_time_chooser;
    /**
     * Static, so the value is shared by every instance of this screen. It is cleared when the date
     * dialog opens and set by the date listener, and it tells the date confirm button whether
     * useDate came from the picker or should default to today.
     */
    private static boolean is_date_slide = false;
    /**
     * Same pattern for the time picker: cleared when a slot opens the dialog and set by the time
     * listener; when it is still false on confirm, useTime falls back to the slot's fixed bound.
     */
    private static boolean is_time_slide = false;
    /**
     * Gate for the commit menu item; it is set on time confirm and cleared by initTextTime, which
     * every date confirm and every slot re-render calls.
     */
    private boolean isChooseTime = false;
    private String designer_id;
    /**
     * The schedule reply is kept so a later date confirm can pick that day's entry from
     * data.booking by its offset from today.
     */
    private DesignerWorkTimeData mResponse;
    /**
     * True once a date has been confirmed; until then the commit uses today's date from
     * dateString.
     */
    private boolean is_choose_date = false;
    /**
     * Accumulates the booking fields across time confirms; onOptionsItemSelected completes it and
     * passes its values to commitOrder.
     */
    private CommitOrderData commitOrderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_order);
        initView();
        ToolbarUtils.show(this, mToolbar, true, "预约设计");
        // getExtras() must be non-null and carry designer_id, since both the schedule request and
        // the later booking are sent for this id.
        designer_id = getIntent().getExtras().getString("designer_id");
        TreeMap<String, String > params = new TreeMap<>();
        // mod 1 with act 27 asks the endpoint for the designer's work schedule; the reply is
        // parsed as DesignerWorkTimeData and handled by successfulListener.
        params.put("mod","1");
        params.put("act","27");
        params.put("designer_id", designer_id);
        GsonRequest<DesignerWorkTimeData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", DesignerWorkTimeData.class, params, successfulListener(), errorListener());
        doPost(gsonRequest);
    }

    /**
     * Binds the views and registers this activity as the click listener for the date button and
     * the four slot times, so all their taps go through onClick.
     */
    public void initView(){
        mToolbar = (Toolbar) findViewById(R.id.toolBar_order_designer);
        tv_order_date_label = (TextView) findViewById(R.id.tv_order_date_label);
        tv_order_date = (TextView) findViewById(R.id.tv_order_date);
        ib_choose_date = (ImageButton) findViewById(R.id.ib_choose_date);
        tv_order_designer_reminder = (TextView) findViewById(R.id.tv_order_designer_reminder);
        iv_choose_am = (ImageView) findViewById(R.id.iv_choose_am);
        tv_am = (TextView) findViewById(R.id.tv_am);
        tv_am_time1 = (TextView) findViewById(R.id.tv_am_time1);
        tv_order_z1 = (TextView) findViewById(R.id.tv_order_z1);
        tv_am_time2 = (TextView) findViewById(R.id.tv_am_time2);
        iv_choose_pm = (ImageView) findViewById(R.id.iv_choose_pm);
        tv_pm = (TextView) findViewById(R.id.tv_pm);
        tv_pm_time1 = (TextView) findViewById(R.id.tv_pm_time1);
        tv_order_z2 = (TextView) findViewById(R.id.tv_order_z2);
        tv_pm_time2 = (TextView) findViewById(R.id.tv_pm_time2);
        et_demand = (EditText) findViewById(R.id.et_demand);
        commitOrderData = new CommitOrderData();

        ib_choose_date.setOnClickListener(this);
        tv_am_time1.setOnClickListener(this);
        tv_am_time2.setOnClickListener(this);
        tv_pm_time1.setOnClickListener(this);
        tv_pm_time2.setOnClickListener(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_designer, menu);
        return true;
    }
    /**
     * Home closes the screen, and the commit item builds the booking from commitOrderData and
     * sends it. Any other item, and the commit item after sending, falls through to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        if (id == R.id.order_designer_commit){
            // Without a confirmed time, only a message dialog is shown and nothing is sent.
            if (!isChooseTime){
                android.support.v7.app.AlertDialog.Builder builderCommitTs = new android.support.v7.app.AlertDialog.Builder(this).setMessage("请您选择预约时间！");
                builderCommitTs.create().show();
                return true;
            }
            // An empty demand box is replaced with a fixed notice, so content is never sent empty.
            if (String.valueOf(et_demand.getText()).equals("")){
                commitOrderData.content = "用户没有填写需求！";
            }else {
                commitOrderData.content = et_demand.getText()+"";
            }
            // When no date was confirmed, the booking is for today, the first entry of dateString.
            if (!is_choose_date){
                commitOrderData.date = dateString[0];
            }
            // Date and HH:mm time are joined into the yyyy-MM-dd HH:mm form that convert2long
            // parses; it returns epoch milliseconds as text, or "01" when parsing fails.
            String startMillis = convert2long(commitOrderData.date + " " + commitOrderData.start_time);
            String endMillis = convert2long(commitOrderData.date + " " + commitOrderData.end_time);
            // Dropping the last three digits turns milliseconds into whole epoch seconds, so
            // "1700000000000" becomes "1700000000". Only the end value's length is checked, and
            // when it is "01" both times stay in HH:mm form.
            if (endMillis.length() >3) {
                commitOrderData.start_time = startMillis.substring(0, startMillis.length() - 3);
                commitOrderData.end_time = endMillis.substring(0, endMillis.length() - 3);
            }

            // The order here must match the indexes commitOrder reads: id, date, is_morning,
            // start, end, content.
            ArrayList<String> listData = new ArrayList<>();
            listData.add(commitOrderData.designer_id);
            listData.add(commitOrderData.date);
            listData.add(commitOrderData.is_morning);
            listData.add(commitOrderData.start_time);
            listData.add(commitOrderData.end_time);
            listData.add(commitOrderData.content);
            commitOrder(listData);
        }

        return super.onOptionsItemSelected(item);
    }

    /* 解析数据 */
    public Response.Listener<DesignerWorkTimeData>  successfulListener(){
        // Runs on the schedule reply. It keeps the reply, and it takes today and now from the
        // device clock, not from the reply.
        return new Response.Listener<DesignerWorkTimeData>() {
            @Override
            public void onResponse(DesignerWorkTimeData response) {
                mResponse = response;
                // One format with a * separator yields both date and time from a single clock
                // read; the split puts them in dateString[0] and dateString[1].
                SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd*HH:mm");
                String date = sDateFormat.format(new Date());
                dateString = date.split("\\*");
                // The 12/24-hour system setting is read only for logging; onClick forces the time
                // picker into 24-hour view either way.
                String strTimeFormat = Settings.System.getString(getBaseContext().
                        getContentResolver(), Settings.System.TIME_12_24);

                if(strTimeFormat != null && strTimeFormat.equals("24")) {
                    Log.i("Debug", "24小时制");
                } else {
                    // In 12-hour mode the current AM or PM is worked out only for the log line.
                    Calendar cal = Calendar.getInstance();
                    String mType;
                    int tp = cal.get(Calendar.AM_PM);
                    if (tp == Calendar.AM)
                        mType = "AM";
                    else
                        mType = "PM";
                    Log.i("Debug","12小时制现在是："+mType);
                }
                // updateData must run before updateWorkState, because it resets the slots that
                // updateWorkState then marks; booking[0] is today's pair.
                updateData();
                updateWorkState(response.data.booking[0]);
            }
        };
    }

    /* 更新初始界面信息 */
    public void updateData(){
        // Fills the fixed labels and today's date, unselects both half-day markers and resets the
        // slot times through initTextTime.
        tv_order_date_label.setText("预约日期：");
        tv_order_date.setText(dateString[0]);
        ib_choose_date.setImageResource(R.mipmap.ic_order_designer_date);
        tv_order_designer_reminder.setText("温馨提示:亲爱的业主，您好。我们的设计师只接受一个星期内的预约服务。");

        iv_choose_am.setImageResource(R.color.tab_unselected);
        iv_choose_pm.setImageResource(R.color.tab_unselected);
        tv_am.setText("上午:");
        tv_pm.setText("下午:");

        initTextTime();
    }

    /* 设置不同日期的时间划分 */
    public void updateWorkState(int [] workState){
            // workState[0] is the morning flag and workState[1] the afternoon flag, with 0 meaning
            // booked and 1 open. Each branch first resets the slots through initTextTime, then
            // greys out and disables any booked half, replacing its range with a single notice.
            // Pairs other than 0/0, 0/1, 1/0 and 1/1 match no branch and leave the slots as they
            // were.
            if (workState[0] == 0 && workState[1] == 0) {   //全部被预约的状态
                initTextTime();
                tv_am_time1.setText("已经被预约");
                // The booked text is compared in updateTimeView, so this exact string decides
                // whether that half keeps its booked background.
                tv_am_time1.setClickable(false);
                tv_am_time2.setClickable(false);
                tv_am_time1.setTextSize(14);
                tv_am_time1.setTextColor(Color.GRAY);
                tv_am_time1.setBackgroundResource(R.drawable.order_designer_time_ordered);

                tv_order_z1.setText("");
                tv_am_time2.setText("");
                tv_am_time2.setBackgroundResource(R.drawable.order_designer_time_ordered);

                tv_pm_time1.setText("已经被预约");
                tv_pm_time1.setClickable(false);
                tv_pm_time2.setClickable(false);
                tv_pm_time1.setTextSize(14);
                tv_pm_time1.setTextColor(Color.GRAY);
                tv_pm_time1.setBackgroundResource(R.drawable.order_designer_time_ordered);
                tv_pm_time2.setBackgroundResource(R.drawable.order_designer_time_ordered);
                tv_order_z2.setText("");
                tv_pm_time2.setText("");
            }else {
                if (workState[0] == 0 && workState[1] == 1) {   //上午被预约的状态
                    initTextTime();
                    tv_am_time1.setText("已经被预约");
                    tv_am_time1.setClickable(false);
                    tv_am_time2.setClickable(false);
                    tv_am_time1.setTextSize(14);
                    tv_am_time1.setTextColor(Color.GRAY);
                    tv_am_time1.setBackgroundResource(R.drawable.order_designer_time_ordered);

                    tv_order_z1.setText("");
                    tv_am_time2.setText("");
                    tv_am_time2.setBackgroundResource(R.drawable.order_designer_time_ordered);

                    // The open half is re-enabled and restored to normal size and colour, because
                    // the date shown before may have disabled it, and initTextTime does not touch
                    // clickability, size or colour.
                    tv_pm_time1.setTextSize(18);
                    tv_pm_time1.setTextColor(Color.WHITE);
                    tv_pm_time1.setClickable(true);
                    tv_pm_time2.setClickable(true);
                } else {
                    if (workState[0] == 1 && workState[1] == 0) {   //下午被预约的状态
                        initTextTime();
                        tv_pm_time1.setText("已经被预约");
                        tv_pm_time1.setClickable(false);
                        tv_pm_time2.setClickable(false);
                        tv_pm_time1.setTextSize(14);
                        tv_pm_time1.setTextColor(Color.GRAY);
                        tv_pm_time1.setBackgroundResource(R.color.sheer);

                        tv_order_z2.setText("");
                        tv_pm_time2.setText("");
                        tv_pm_time2.setBackgroundResource(R.color.sheer);

                        tv_am_time1.setTextColor(Color.WHITE);
                        tv_am_time1.setTextSize(18);
                        tv_am_time1.setClickable(true);
                        tv_am_time2.setClickable(true);
                    } else {
                        if (workState[0] == 1 && workState[1] == 1) {   //全部可预约的状态
                            initTextTime();
                            tv_am_time1.setTextColor(Color.WHITE);
                            tv_am_time1.setTextSize(18);

                            tv_pm_time1.setTextColor(Color.WHITE);
                            tv_pm_time1.setTextSize(18);

                            tv_am_time1.setClickable(true);
                            tv_am_time2.setClickable(true);
                            tv_pm_time1.setClickable(true);
                            tv_pm_time2.setClickable(true);
                        }
                    }
                }
            }

        }

    /**
     * builder_time is the builder onClick has just rebuilt; the created dialog is kept in
     * dialog_time so updateTimeView and the close button can cancel it.
     */
    public void showTimeDialog(){
        dialog_time = builder_time.create();
        dialog_time.show();
    }
    /* 更新点击开始结束时间的点击框 */
    public void updateTimeView(int timeClickState){
        // Highlights the tapped half, writes useTime into the tapped start or end view and records
        // it in selectedStartTime or selectedEndTime. It then greys the other half's background
        // unless that half shows the booked notice.
        if(timeClickState == SELECT_AM_START || timeClickState == SELECT_AM_END) {
            tv_am_time1.setBackgroundResource(R.drawable.order_designer_time_sbg);
            tv_am_time2.setBackgroundResource(R.drawable.order_designer_time_sbg);

            iv_choose_am.setImageResource(R.mipmap.ic_register_select);
            iv_choose_am.setBackgroundResource(R.color.orange);
            iv_choose_pm.setImageResource(R.color.tab_unselected);
            if (timeClickState == SELECT_AM_START){
                tv_am_time1.setText(useTime);
                selectedStartTime = useTime;
            }
            else if (timeClickState == SELECT_AM_END){
                tv_am_time2.setText(useTime);
                selectedEndTime = useTime;
            }
            // Skipped for a booked half so that its booked background is kept.
            if (!tv_pm_time1.getText().equals("已经被预约")){
                tv_pm_time1.setBackgroundResource(R.drawable.order_designer_time_unsbg);
                tv_pm_time2.setBackgroundResource(R.drawable.order_designer_time_unsbg);
            }
        }else {
            if (timeClickState == SELECT_PM_START || timeClickState == SELECT_PM_END){
                tv_pm_time1.setBackgroundResource(R.drawable.order_designer_time_sbg);
                tv_pm_time2.setBackgroundResource(R.drawable.order_designer_time_sbg);
                iv_choose_pm.setImageResource(R.mipmap.ic_register_select);
                iv_choose_pm.setBackgroundResource(R.color.orange);
                iv_choose_am.setImageResource(R.color.tab_unselected);
                if (timeClickState == SELECT_PM_START){
                    tv_pm_time1.setText(useTime);
                    selectedStartTime = useTime;
                }
                else if (timeClickState == SELECT_PM_END){
                    tv_pm_time2.setText(useTime);
                    selectedEndTime = useTime;
                }
                if (!tv_am_time1.getText().equals("已经被预约")){
                    tv_am_time1.setBackgroundResource(R.drawable.order_designer_time_unsbg);
                    tv_am_time2.setBackgroundResource(R.drawable.order_designer_time_unsbg);
                }
            }
        }

        // Closes the time picker once the choice has been shown.
        dialog_time.cancel();
    }

    /**
     * Returns epoch milliseconds as a decimal string in the device's default time zone, or "01"
     * when the text does not match yyyy-MM-dd HH:mm; the caller tells the two cases apart by
     * length.
     */
    public String convert2long(String time){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String result;
        try {
            result = format.parse(time).getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
            result = "01";
        }
        return  result;
    }

    /**
     * Slot that last opened the time picker. onClick sets it before showTimeDialog, and the picker
     * listener and the time confirm button read it.
     */
    private int currentSelect;
    @Override
    public void onClick(View v) {
        // The pickers start from today and now, which the schedule reply sets; until then a tap
        // does nothing.
        if (dateString == null) {
            return;
        }
        /* 初始化日期和时间选择器 */
        try {
            // Both dialog builders, their views and pickers are rebuilt on every click, including
            // clicks on the dialogs' own buttons. The dialog and dialog_time fields still hold the
            // dialogs on screen, so the close and confirm buttons dismiss the dialogs that are
            // shown.
            builder = new AlertDialog.Builder(this);
            builder_time = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.date_dialog, null);
            View view_time = View.inflate(this, R.layout.time_dialog, null);
            DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            tv_close_date_chooser = (TextView) view.findViewById(R.id.tv_close_date_chooser);
            // The dialog buttons route back to this same onClick and are told apart by id in the
            // switch below.
            tv_close_date_chooser.setOnClickListener(this);
            tv_sure_date_chooser = (TextView) view.findViewById(R.id.tv_sure_date_chooser);
            tv_sure_date_chooser.setOnClickListener(this);

            TimePicker timePicker = (TimePicker) view_time.findViewById(R.id.time_picker);
            tv_close_time_chooser = (TextView) view_time.findViewById(R.id.tv_close_time_chooser);
            tv_close_time_chooser.setOnClickListener(this);
            tv_sure_time_chooser = (TextView) view_time.findViewById(R.id.tv_sure_time_chooser);
            tv_sure_time_chooser.setOnClickListener(this);

            builder.setView(view);
            builder_time.setView(view_time);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // The date picker starts at the device's current date.
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            is_date_slide = true;
                            String month;
                            String day;
                            // monthOfYear is zero-based, so one is added. Month and day are padded
                            // to two digits, so month index 0 and day 7 give "01" and "07" and
                            // useDate matches the yyyy-MM-dd form parsed later.
                            if (Integer.toString(monthOfYear + 1).length() == 1) {
                                month = "0" + (monthOfYear + 1);
                            } else {
                                month = monthOfYear + 1 + "";
                            }
                            if (Integer.toString(dayOfMonth).length() == 1) {
                                day = "0" + dayOfMonth;
                            } else {
                                day = dayOfMonth + "";
                            }
                            useDate = year + "-" + month + "-" + day;

                        }
                    });
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            datePicker.setMinDate(sdf.parse(dateString[0]).getTime());
            // The range starts at midnight of dateString[0] and ends 5 × 86,400,000 ms minus 3,600
            // ms later, which is 431,996,400 ms and still fits in an int. That is just before the
            // fifth day after today begins, so only today and the next four days can be picked,
            // matching booking[0] to booking[4].
            datePicker.setMaxDate(sdf.parse(dateString[0]).getTime() + 5 * 24 * 60 * 60 * 1000 - 3600);

            //获取时间
            String[] strTime = dateString[1].split(":");
            // The time picker opens at the current time from dateString[1], in 24-hour form.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(Integer.parseInt(strTime[0]));
            timePicker.setCurrentMinute(Integer.parseInt(strTime[1]));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    is_time_slide = true;
                    String hour;
                    String minu;
                    // Hour and minute are padded to two digits so that the string comparisons
                    // below order them like numbers.
                    if (Integer.toString(hourOfDay).length() == 1) {
                        hour = "0" + hourOfDay;
                    } else {
                        hour = hourOfDay + "";
                    }
                    if (Integer.toString(minute).length() == 1) {
                        minu = "0" + minute;
                    } else {
                        minu = minute + "";
                    }
                    // Morning slots are clamped to 09:00–12:00 and afternoon slots to 14:00–18:00,
                    // judged by the hour only. An hour at or below the lower bound gives the bound
                    // itself, so 09:45 becomes 09:00 and 14:30 becomes 14:00. An hour at or above
                    // the upper bound gives that bound, so 12:10 becomes 12:00, while 10:30 in a
                    // morning slot stays 10:30.
                    if (currentSelect == SELECT_AM_START){
                        if (hour.compareTo("09") <= 0) {
                            useTime = "09:00";
                        }else {
                            if (hour.compareTo("12") >= 0){
                                useTime = "12:00";
                            }else {
                                useTime = hour + ":" + minu;
                            }
                        }
                    }else {
                        if (currentSelect == SELECT_AM_END){
                            if (hour.compareTo("09") <= 0) {
                                useTime = "09:00";
                            }else {
                                if (hour.compareTo("12") >= 0){
                                    useTime = "12:00";
                                }else {
                                    useTime = hour + ":" + minu;
                                }
                            }
                        }
                        else {
                            if (currentSelect == SELECT_PM_START){
                                if (hour.compareTo("14") <= 0) {
                                    useTime = "14:00";
                                }else {
                                    if (hour.compareTo("18") >= 0){
                                        useTime = "18:00";
                                    }else {
                                        useTime = hour + ":" + minu;
                                    }
                                }
                            }
                            else {
                                if (currentSelect == SELECT_PM_END){
                                    if (hour.compareTo("14") <= 0) {
                                        useTime = "14:00";
                                    }else {
                                        if (hour.compareTo("18") >= 0){
                                            useTime = "18:00";
                                        }else {
                                            useTime = hour + ":" + minu;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            });
        } catch (ParseException e) {
            // A failure to parse dateString[0] skips the rest of the picker setup, but the switch
            // below still runs.
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.ib_choose_date:
                // Opening the date dialog clears the slide flag so that an unchanged picker
                // confirms today.
                is_date_slide = false;
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.tv_am_time1:
                is_time_slide = false;
                // Each slot records which bound is being edited before the dialog appears; the
                // time listener reads currentSelect on every change.
                currentSelect = SELECT_AM_START;
                showTimeDialog();
                break;
            case R.id.tv_am_time2:
                is_time_slide = false;
                currentSelect = SELECT_AM_END;
                showTimeDialog();
                break;
            case R.id.tv_pm_time1:
                is_time_slide = false;
                currentSelect = SELECT_PM_START;
                showTimeDialog();
                break;
            case R.id.tv_pm_time2:
                is_time_slide = false;
                currentSelect = SELECT_PM_END;
                showTimeDialog();
                break;
            case R.id.tv_close_date_chooser:
                dialog.dismiss();
                break;
            case R.id.tv_sure_date_chooser:
                // Both half-day markers are unselected; together with initTextTime below, this
                // discards any half and times picked for the previous date.
                iv_choose_am.setImageResource(R.color.tab_unselected);
                iv_choose_pm.setImageResource(R.color.tab_unselected);
                is_choose_date = true;
                initTextTime();
                if (!is_date_slide){
                    useDate = dateString[0];
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Whole days between the picked date and today, both parsed at midnight; today
                    // plus three days gives 3 and shows booking[3]. An offset outside 0 to 4
                    // leaves the slots as initTextTime reset them.
                    int D_value =  (int)((sdf.parse(useDate).getTime() - sdf.parse(dateString[0]).getTime())/(1000 * 60 * 60 * 24));
                    switch (D_value){
                        case 0 :
                            updateWorkState(mResponse.data.booking[0]);
                            break;
                        case 1 :
                            updateWorkState(mResponse.data.booking[1]);
                            break;
                        case 2:
                            updateWorkState(mResponse.data.booking[2]);
                            break;
                        case 3:
                            updateWorkState(mResponse.data.booking[3]);
                            break;
                        case 4:
                            updateWorkState(mResponse.data.booking[4]);
                            break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The label always shows the confirmed date, even when no schedule entry matched.
                tv_order_date.setText(useDate);

                dialog.cancel();
                break;
            case R.id.tv_close_time_chooser:
                dialog_time.dismiss();
                break;
            case R.id.tv_sure_time_chooser:
                // An untouched picker gives the slot's fixed bound rather than the time it
                // displays: 09:00, 12:00, 14:00 or 18:00.
                if (is_time_slide == false) {
                    if (currentSelect == SELECT_AM_START) {
                        useTime = "09:00";
                    }else {
                        if (currentSelect == SELECT_AM_END){
                            useTime = "12:00";
                        }
                        else {
                            if (currentSelect == SELECT_PM_START){
                                useTime = "14:00";
                            }
                            else {
                                if (currentSelect == SELECT_PM_END){
                                    useTime = "18:00";
                                }
                            }
                        }
                    }
                }
                isChooseTime = true;
                // Times picked in the other half-day no longer apply.
                if ((currentSelect == SELECT_AM_START || currentSelect == SELECT_AM_END) != "1".equals(commitOrderData.is_morning)) {
                    selectedStartTime = null;
                    selectedEndTime = null;
                }
                // updateTimeView stores useTime into selectedStartTime or selectedEndTime, so it
                // must run before those are copied into commitOrderData.
                updateTimeView(currentSelect);
                commitOrderData.designer_id = designer_id;
                commitOrderData.date = useDate;
                if (currentSelect == SELECT_AM_START || currentSelect == SELECT_AM_END){
                    commitOrderData.is_morning = "1";
                }else {
                    commitOrderData.is_morning = "0";
                }
                // selectedStartTime is null until a start time is picked in this half-day on this
                // date. Until then the start comes from the slot's text, which initTextTime sets to
                // "09:00" or "14:00". For example, picking only AM end 11:30 sends 09:00 to 11:30.
                if (selectedStartTime != null){
                    commitOrderData.start_time = selectedStartTime;
                }else {
                    if (currentSelect == SELECT_AM_END){
                        commitOrderData.start_time = tv_am_time1.getText() + "";
                    }else {
                        if (currentSelect == SELECT_PM_END){
                            commitOrderData.start_time = tv_pm_time1.getText() + "";
                        }
                    }
                }
                // Mirrors the start case: without a picked end, the slot's displayed end text is
                // used.
                if (selectedEndTime != null){
                    commitOrderData.end_time = selectedEndTime;
                }else {
                    if (currentSelect == SELECT_AM_START){
                        commitOrderData.end_time = tv_am_time2.getText() + "";
                    }else {
                        if (currentSelect == SELECT_PM_START){
                            commitOrderData.end_time = tv_pm_time2.getText() + "";
                        }
                    }
                }

                break;
        }
    }

    /*
    预约设计师
     */
    public void commitOrder(ArrayList<String > commitOrderDataList){
        // mod 1 with act 23 submits the booking. Values are read by position from the list built
        // in onOptionsItemSelected, so the list needs at least six entries, and the reply goes to
        // commitsuccessfulListener.
        TreeMap<String, String > params = new TreeMap<>();
        params.put("mod","1");
        params.put("act","23");
        params.put("designer_id",commitOrderDataList.get(0));
        params.put("date",commitOrderDataList.get(1));
        params.put("is_morning",commitOrderDataList.get(2));
        params.put("start_time",commitOrderDataList.get(3));
        params.put("end_time",commitOrderDataList.get(4));
        params.put("content",commitOrderDataList.get(5));
        GsonRequest<CommitBackData> gsonRequest = new GsonRequest<>("https://api.shop.example/index.php/api/main", CommitBackData.class, params, commitsuccessfulListener(), errorListener());
        doPost(gsonRequest);
    }
    /**
     * Adds a "确定" button that only cancels the dialog, and returns the same builder for chaining.
     */
    private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder){
        return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
    /**
     * Also clears isChooseTime and the picked times, so changing the date forces a new time pick
     * before the order can be submitted.
     */
    public void initTextTime(){
        isChooseTime = false;
        selectedStartTime = null;
        selectedEndTime = null;
        // These defaults are the same bounds the time listener clamps to and the time confirm
        // falls back on.
        tv_am_time1.setText("09:00");
        tv_am_time1.setBackgroundResource(R.drawable.order_designer_time_unsbg);
        tv_order_z1.setText("至");
        tv_am_time2.setText("12:00");
        tv_am_time2.setBackgroundResource(R.drawable.order_designer_time_unsbg);

        tv_pm_time1.setText("14:00");
        tv_pm_time1.setBackgroundResource(R.drawable.order_designer_time_unsbg);
        tv_order_z2.setText("至");
        tv_pm_time2.setText("18:00");
        tv_pm_time2.setBackgroundResource(R.drawable.order_designer_time_unsbg);
    }

    /**
     * Status "1" shows a success toast and closes the screen; any other status shows the server's
     * info text and keeps the form open for another try.
     */
    public Response.Listener<CommitBackData>  commitsuccessfulListener(){
        return new Response.Listener<CommitBackData>() {
            @Override
            public void onResponse(CommitBackData response) {
                if (response.status.equals("1")) {
                    ToastUtils.show(OrderDesignerActivity.this, "预约成功");
                    finish();
                } else {
                    ToastUtils.show(OrderDesignerActivity.this, "提交失败："+response.info);
                }

            }
        };
    }
}
