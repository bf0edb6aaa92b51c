/*
 * Final step of designer registration, where the user sets a portrait image before the whole
 * registration is submitted. Tapping the image opens ModifyPortraitDialogFragment. The chosen file
 * path comes in through showPortrait, which stores it and shows a scaled bitmap. Commit refuses to
 * proceed until a path has been set, then calls DesignerRegisterActivity.designerRegister.
 */
package com.home.softoutfit.module.register;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.home.softoutfit.BaseFragment;
import com.home.softoutfit.R;
import com.home.softoutfit.module.my.ModifyPortraitDialogFragment;
import com.home.softoutfit.util.BitmapUtils;
import com.home.softoutfit.util.ToastUtils;

/**
 * 设计师注册-上传头像
 */

public class DesignerRegisterPortraitFragment extends BaseFragment {
    private ImageView mIvPortrait;
    private Button mBtnCommit;

    /**
     * Stays null until showPortrait is called; the commit button uses that null as its "no
     * portrait yet" check.
     */
    private String mCurrFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_register_portrait, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvPortrait = (ImageView) view.findViewById(R.id.iv_designerRegister_portrait);
        mBtnCommit = (Button) view.findViewById(R.id.btn_designerRegister_commit);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIvPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPortraitDialogFragment dialogFragment = ModifyPortraitDialogFragment.newInstance();
                dialogFragment.show(getActivity().getSupportFragmentManager(), "");
            }
        });

        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no portrait set, commit shows a toast and returns; otherwise it hands off
                // to the host activity, which must be a DesignerRegisterActivity or the cast
                // fails.
                if (mCurrFile == null) {
                    ToastUtils.show(getActivity(), "请上传头像");
                } else {
                    ((DesignerRegisterActivity)getActivity()).designerRegister();
                }
            }
        });
    }

    /**
     * Stores the path before scaling, so a later commit sees it even if the returned bitmap is
     * null.
     */
    public void showPortrait(final String file) {
        mCurrFile = file;
        Bitmap bitmap = BitmapUtils.scaleImage(mIvPortrait, mCurrFile);
        mIvPortrait.setImageBitmap(bitmap);
    }
}
