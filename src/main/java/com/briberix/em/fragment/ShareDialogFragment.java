/*
 * Shows a two-choice share dialog and passes the chosen target to CommonUtils with the stored
 * title and page URL. newInstance packs four values into the arguments bundle. onCreateView reads
 * them back into fields before any button can be tapped. The click handler logs an analytics
 * event, shares, and then closes the dialog, and the dialog also closes itself whenever it is
 * paused.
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

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briberix.em.R;
import com.briberix.em.util.AnalyticsUtils;
import com.briberix.em.util.CommonUtils;

/**
 * 分享方式弹窗Dialog
 */
public class ShareDialogFragment extends DialogFragment {
    private static final String TAG = ShareDialogFragment.class.getSimpleName();
    private String title;
    private String iconUrl;
    private String description;
    private String pageUrl;


    public ShareDialogFragment() {
    }

    /**
     * Use this rather than the constructor, so the values live in the arguments bundle that the
     * system keeps when it recreates the fragment; the keys must match the ones read in
     * onCreateView.
     */
    public static ShareDialogFragment newInstance(String title, String iconUrl, String description, String pageUrl) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("icon_url", iconUrl);
        bundle.putString("description", description);
        bundle.putString("page_url", pageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉对话框标题区域
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.fragment_share_dialog, container, false);
        ButterKnife.bind(this, view);
        //参数获取
        Bundle bundle = getArguments();
        // With no arguments the fields stay null, and the click handler passes those nulls on as
        // title and URL.
        if (bundle != null) {
            title = bundle.getString("title", "");
            iconUrl = bundle.getString("icon_url", "");
            description = bundle.getString("description", "");
            pageUrl = bundle.getString("page_url", "");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog never outlives a pause. The state-loss variant avoids an exception if the
        // activity has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @OnClick({R.id.share_to_wechat_friend, R.id.share_to_wechat_circle})
    public void onClick(View v) {
        // Each branch logs its own event name, calls its own share method and then dismisses.
        switch (v.getId()) {
            case R.id.share_to_wechat_friend:
                AnalyticsUtils.trackEvent(getActivity(), "click_share_to_wechat_friend");
                CommonUtils.shareToFriend(getActivity(), title, pageUrl);
                dismissAllowingStateLoss();
                break;
            case R.id.share_to_wechat_circle:
                AnalyticsUtils.trackEvent(getActivity(), "click_share_to_wechat_circle");
                CommonUtils.shareToCircle(getActivity(), title, pageUrl);
                dismissAllowingStateLoss();
                break;
        }
    }
}
