/*
 * Launch screen. onCreate starts CheckNewVersionService, schedules tasks through CommonUtils and
 * refreshes domains, and in between takes one of three paths. A required update is installed after
 * one second and the screen closes. A user who is not logged in gets register and login buttons. A
 * logged-in user goes straight to the ad flow through AdHelper. Back needs a double press to exit,
 * except after the ad flow starts, when back does nothing.
 */
package com.briberix.em.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.briberix.em.R;
import com.briberix.em.api.Api;
import com.briberix.em.helper.AdHelper;
import com.briberix.em.helper.AppPreferences;
import com.briberix.em.service.CheckNewVersionService;
import com.briberix.em.util.CommonUtils;
import com.briberix.em.util.UpdateUtils;

/**
 * 描述：启动界面
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = StartActivity.class.getSimpleName();
    private long lastBackPressTime;
    /**
     * Set just before AdHelper.initAd. While it is true, onBackPressed ignores every press.
     */
    private boolean adShown;

    @Bind(R.id.reg_btn)
    TextView mRegTextView;
    @Bind(R.id.btn_login)
    TextView mLoginTextView;
    @Bind(R.id.bottom_logo)
    ImageView mBottomLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);
        startVersionService();
        CommonUtils.toScheduleAllTask(getApplicationContext());
        if (UpdateUtils.mustUpdate()) {
            // postDelayed on a view runs the update on the main thread after 1000 ms.
            mRegTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateUtils.installUpdate();
                    finish();
                }
            }, 1000L);
        } else if (!AppPreferences.isAlreadyLogin()) {
            showLoginButtons();
        } else {
            //直接展示广告
            adShown = true;
            AdHelper.initAd(this, 1);
        }
        //刷新域名
        Api.refreshDomains();
    }

    void showLoginButtons() {
        // showLoginButtons and goMain do nothing once the activity is destroyed.
        if (!isDestroyed()) {
            // The logo is hidden as the two buttons appear in the bottom area.
            mBottomLogo.setVisibility(View.GONE);
            mLoginTextView.setVisibility(View.VISIBLE);
            mLoginTextView.setOnClickListener(this);
            mRegTextView.setVisibility(View.VISIBLE);
            mRegTextView.setOnClickListener(this);
        }
    }

    public void goMain() {
        if (!isDestroyed()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void startVersionService() {
        Intent intent = new Intent(this, CheckNewVersionService.class);
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button opens RegisterActivity at its page and then finishes this screen, so
            // back from there does not return here.
            case R.id.reg_btn:
                RegisterActivity.start(this);
                finish();
                break;
            case R.id.btn_login:
                RegisterActivity.startLogin(this);
                finish();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!adShown) {
            // isExitAction gets the last press time. When it returns true, a toast asks for a
            // second press and the time is recorded; otherwise the screen finishes and the process
            // exits.
            if (CommonUtils.isExitAction(lastBackPressTime)) {
                Toast.makeText(getApplicationContext(), R.string.press_again_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }
}
