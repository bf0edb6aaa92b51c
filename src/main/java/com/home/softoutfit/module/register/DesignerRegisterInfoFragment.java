/*
 * Holds the profile step of designer sign-up. It collects name, gender, work years and company,
 * and opens pickers for style and city. The picker results arrive in
 * DesignerRegisterActivity.onActivityResult, which writes them into the public mTvStyle and
 * mTvCity views. The activity's next action calls checkInfo, which validates the fields and, on
 * success, copies them into the activity's public fields. The style picker is built from the
 * activity's mStyles and mCurrStyles lists.
 */
package com.home.softoutfit.module.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.model.Style;
import com.home.softoutfit.module.home.SelectCityActivity;
import com.home.softoutfit.module.home.StyleActivity;
import com.home.softoutfit.util.ToastUtils;

import java.util.ArrayList;

public class DesignerRegisterInfoFragment extends BaseFragment {
    private EditText mEtName;
    private RadioGroup mRgGender;
    private EditText mEtWorkYear;
    private EditText mEtCompany;
    private LinearLayout mLlyStyle;
    private LinearLayout mLLyCity;
    public TextView mTvStyle;
    public TextView mTvCity;

    /**
     * Defaults to "1", the value the boy button sets, until the radio group reports a change.
     */
    private String mGender = "1";
    private ArrayList<Style> mStyles;
    private ArrayList<Style> mCurrStyles;

    /**
     * The city picker uses request code 0 and the style picker uses 2. The activity tells the two
     * results apart by these low bits.
     */
    private static final int REQUEST_STYLE = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStyles = new ArrayList<>();
        mCurrStyles = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_register_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEtName = (EditText) view.findViewById(R.id.et_designerResister_name);
        mRgGender = (RadioGroup) view.findViewById(R.id.rg_designerRegister_gender);
        mEtWorkYear = (EditText) view.findViewById(R.id.et_designerResister_workYear);
        mEtCompany = (EditText) view.findViewById(R.id.et_designerResister_company);

        mTvStyle = (TextView) view.findViewById(R.id.tv_designerRegister_style);
        mTvCity = (TextView) view.findViewById(R.id.tv_designerRegister_city);

        mLlyStyle = (LinearLayout) view.findViewById(R.id.lly_designerRegister_style);
        mLLyCity = (LinearLayout) view.findViewById(R.id.lly_designerRegister_city);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here because the views are found in onViewCreated, which runs
        // first.
        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rBtn_designerRegister_boy) {
                    mGender = "1";
                } else {
                    mGender = "0";
                }
            }
        });

        mLlyStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the activity's own lists, not copies. Marking isSelected below changes
                // the shared Style objects, and this code never clears a mark.
                mStyles = ((DesignerRegisterActivity) getActivity()).mStyles;
                mCurrStyles = ((DesignerRegisterActivity) getActivity()).mCurrStyles;

                // An empty catalogue, for example before getPlanType responds, makes the tap do
                // nothing.
                if (mStyles.size() > 0) {
                    for (Style style : mStyles) {
                        // A style is marked when its id appears in the last returned selection.
                        // The inner loop stops at the first match.
                        for (Style currStyle : mCurrStyles) {
                            if (TextUtils.equals(style.style_id, currStyle.style_id)) {
                                style.isSelected = 1;
                                break;
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), StyleActivity.class);
                    intent.putParcelableArrayListExtra("type_styles", mStyles);
                    startActivityForResult(intent, REQUEST_STYLE);
                }
            }
        });

        mLLyCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                intent.putExtra("type_city", 1);
                // Request code 0 marks the city pick. The activity reads city_name and city_id
                // from its result.
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Checks fields in order (name, work years, style, city) and reports only the first missing
     * one. Company may stay empty. Only a full pass writes the form into the activity for
     * designerRegister to send.
     */
    public boolean checkInfo() {
        boolean isValid = true;
        if (TextUtils.isEmpty(mEtName.getText())) {
            isValid = false;
            ToastUtils.show(getActivity(), "请输入姓名");
        } else if (TextUtils.isEmpty(mEtWorkYear.getText())) {
            isValid = false;
            ToastUtils.show(getActivity(), "请输入工作年限");
        } else if (TextUtils.isEmpty(mTvStyle.getText())) {
            isValid = false;
            ToastUtils.show(getActivity(), "请选择风格");
        } else if (TextUtils.isEmpty(mTvCity.getText())) {
            isValid = false;
            ToastUtils.show(getActivity(), "请选择城市");
        } else {
            DesignerRegisterActivity activity = (DesignerRegisterActivity) getActivity();
            activity.name = mEtName.getText().toString();
            activity.workYear = mEtWorkYear.getText().toString();
            activity.company = mEtCompany.getText().toString();
            activity.city_id = "";
            // The city name comes from the label that onActivityResult filled.
            activity.gender = mGender;
            activity.city_name = mTvCity.getText().toString();
        }

        return isValid;
    }
}
