/*
 * Shows the pending update's description with cancel and download buttons. Download hands off to
 * UpdateUtils.installUpdate, and either button closes the dialog. The text comes from
 * AppPreferences.getVersionInfo, so version info must be stored before the dialog is shown. Page
 * analytics are logged on resume and pause, and pausing also dismisses the dialog.
 */
package com.briberix.em.fragment;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.briberix.em.R;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.util.AnalyticsUtils;
import com.briberix.em.util.UpdateUtils;

/**
 * 版本更新提示dialog
 */
public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = UpdateDialogFragment.class.getSimpleName();

    @Bind(R.id.cancel)
    Button mCancel;
    @Bind(R.id.description)
    TextView mDescription;
    @Bind(R.id.download)
    Button mConfirm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉对话框标题区域
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.fragment_update_dialog, container, false);
        ButterKnife.bind(this, view);

        //init views
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        //set description
        mDescription.setText(AppPreferences.getVersionInfo().description);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackOnPageStart("update_dialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissAllowingStateLoss();
        AnalyticsUtils.trackOnPageEnd("update_dialog");
    }

    @Override
    public void onClick(View view) {
        // Any click other than download, cancel included, only dismisses.
        switch (view.getId()) {
            case R.id.download:
                UpdateUtils.installUpdate();
                break;
        }
        dismissAllowingStateLoss();
    }
}
