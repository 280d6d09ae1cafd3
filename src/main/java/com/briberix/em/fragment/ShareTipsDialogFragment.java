/*
 * Shows a prompt with cancel and download buttons. The download button logs an event and starts
 * fetching a browser APK through DownloadService, and either button closes the dialog. The fields
 * come from the ButterKnife binder, and this class is the click listener for both buttons.
 * Page-start and page-end analytics bracket the time the dialog is in the foreground.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.briberix.em.R;
import com.briberix.em.service.DownloadService;
import com.briberix.em.util.AnalyticsUtils;

/**
 * 分享浏览器下载提示弹窗 -- （腾讯分享）
 */
public class ShareTipsDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = ShareTipsDialogFragment.class.getSimpleName();
    @Bind(R.id.cancel)
    Button mCancel;
    @Bind(R.id.download)
    Button mConfirm;


    public ShareTipsDialogFragment() {
    }

    public static ShareTipsDialogFragment newInstance() {
        return new ShareTipsDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉对话框标题区域
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.fragment_share_tips_dialog, container, false);
        ButterKnife.bind(this, view);
        // Listeners can be set only after bind has filled the fields, which are null until then.
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackOnPageStart("tips_dialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground always closes the dialog. The state-loss variant avoids failing
        // when the activity has already saved its state.
        dismissAllowingStateLoss();
        AnalyticsUtils.trackOnPageEnd("tips_dialog");
    }

    @Override
    public void onClick(View view) {
        // Cancel has no case of its own and only reaches the shared dismiss below.
        switch (view.getId()) {
            case R.id.download:
                AnalyticsUtils.trackEvent(getActivity(), "Click_download_browser");
                DownloadService.downloadApk(getActivity(), "https://cdn.example/qqbrowser.apk");
                break;
        }
        dismissAllowingStateLoss();
    }

}
