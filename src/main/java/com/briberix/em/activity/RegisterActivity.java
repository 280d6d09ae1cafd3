/*
 * Shows the register, login and reset-password pages as fragments in one container, under a header
 * whose right-hand text moves between them. The tag on mRight records which header shows: "A" for
 * register, "B" for login and "C" for reset. onBackPressed, restoreHeader and handleRightClick
 * read that tag to choose the next header, and onSaveInstanceState stores it so setupContent can
 * restore it. initialPage comes from the extra that start (0) or startLogin (1) sets. It picks the
 * first page and decides whether a right-hand click pushes a page or pops back.
 */
package com.briberix.em.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.briberix.em.R;
import com.briberix.em.fragment.LoginFragment;
import com.briberix.em.fragment.RegisterFragment;
import com.briberix.em.fragment.ResetPwdFragment;

/**
 * 描述： 登录和注册界面，统一放到一个界面上
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.header_bar_image_back)
    ImageView mBack;
    @Bind(R.id.header_right)
    TextView mRight;
    @Bind(R.id.header_bar_text_title)
    TextView mTitle;

    /**
     * 0 means registration shows first and any other value means login. It is read once in
     * onCreate, before setupContent and handleRightClick use it.
     */
    int initialPage;

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("initial_page", 0);
        context.startActivity(intent);
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("initial_page", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        readInitialPage();
        setupContent(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every header method sets a String tag, and setupContent always calls one, so the cast
        // holds. setupContent reads this value back after the activity is recreated.
        outState.putString("header", (String) mRight.getTag());
    }

    private void readInitialPage() {
        initialPage = getIntent().getIntExtra("initial_page", 0);
    }

    private void setupContent(Bundle savedInstanceState) {
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        Fragment fragment;
        // The intent extra defaults to 0, so an intent that lacks it opens the register page.
        boolean displayRegPage = initialPage == 0;
        if (displayRegPage) {
            setRegisterHeader();
            fragment = RegisterFragment.newInstance();
        } else {
            setLoginHeader();
            fragment = LoginFragment.newInstance();
        }
        // This first page is added without the back stack, so back can never pop it. With nothing
        // pushed, back finishes the activity. A recreated activity gets its pages back from the
        // fragment manager, and the header that showed with them.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        } else if ("B".equals(savedInstanceState.getString("header"))) {
            setLoginHeader();
        } else if ("C".equals(savedInstanceState.getString("header"))) {
            setResetPwdHeader();
        } else {
            // A missing tag or an "A" tag falls back to the register header.
            setRegisterHeader();
        }
    }

    private void setRegisterHeader() {
        mRight.setVisibility(View.VISIBLE);
        mRight.setText(R.string.login);
        mRight.setOnClickListener(this);
        mRight.setTag("A");
        mTitle.setText(R.string.register);
    }

    private void setLoginHeader() {
        mRight.setVisibility(View.VISIBLE);
        mRight.setText(R.string.register);
        mRight.setOnClickListener(this);
        mRight.setTag("B");
        mTitle.setText(R.string.login);
    }

    private void setResetPwdHeader() {
        mRight.setVisibility(View.VISIBLE);
        mRight.setText(R.string.login);
        mRight.setOnClickListener(this);
        mRight.setTag("C");
        mTitle.setText(R.string.reset_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_bar_image_back:
                onBackPressed();
                break;
            case R.id.header_right:
                handleRightClick(v.getTag());
                break;
            // This view is in LoginFragment's layout. The fragment forwards its click here because
            // the activity is a click listener.
            case R.id.tv_forget_pwd:
                showResetPwd();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        // Popping goes back one page, and restoreHeader sets the header of the page underneath.
        // With nothing pushed, the activity closes as usual.
        if (backStackCount > 0) {
            getFragmentManager().popBackStack();
            restoreHeader();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps the tag of the page being popped to the header of the page under it. For example, tag
     * "B" on a login page pushed over the first register page gives the register header. Tag "C"
     * always returns to login, because reset is only reached from the login page.
     */
    private void restoreHeader() {
        Object tag = mRight.getTag();
        if ("A".equals(tag)) {
            setLoginHeader();
        } else if ("B".equals(tag)) {
            setRegisterHeader();
        } else if ("C".equals(tag)) {
            setLoginHeader();
        }
    }

    private void handleRightClick(Object tag) {
        // The right-hand text leads to the other page. If that page is the first one, it is
        // reached by popping back; otherwise it is pushed. For example, with initialPage 0, tag
        // "A" pushes login with header "B", and a later "B" click pops back to register.
        boolean displayRegPage = initialPage == 0;
        if ("A".equals(tag)) {
            if (displayRegPage) {
                setLoginHeader();
                getFragmentManager().beginTransaction().replace(R.id.fragment_content, LoginFragment.newInstance())
                        .addToBackStack(null).commit();
            } else {
                onBackPressed();
            }
        } else if ("B".equals(tag)) {
            if (displayRegPage) {
                onBackPressed();
            } else {
                setRegisterHeader();
                getFragmentManager().beginTransaction().replace(R.id.fragment_content, RegisterFragment.newInstance())
                        .addToBackStack(null).commit();
            }
        } else if ("C".equals(tag)) {
            // Reset sits above login, so its "login" text just pops back to it.
            onBackPressed();
        }
    }

    /**
     * Reset is always pushed onto the back stack, so back or the right-hand text returns to the
     * page beneath.
     */
    private void showResetPwd() {
        setResetPwdHeader();
        getFragmentManager().beginTransaction().replace(R.id.fragment_content, ResetPwdFragment.newInstance())
                .addToBackStack(null).commit();
    }
}
