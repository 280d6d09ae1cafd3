/*
 * Login form. onCreateView inflates the layout and binds the views, and click listeners are set
 * once the activity exists. Edits in either field enable the login button only when the phone
 * number passes ValidationUtil.isMobile and the password is not empty. A tap sets loggingIn, shows
 * the busy label and calls Api.login. Success opens MainActivity and closes the host, while
 * failure restores the button. The forgot-password tap is handed to the host activity;
 * RegisterActivity handles it by showing the reset page.
 */
package com.briberix.em.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.briberix.em.AppException;
import com.briberix.em.R;
import com.briberix.em.activity.MainActivity;
import com.briberix.em.api.Api;
import com.briberix.em.api.ApiCallback;
import com.briberix.em.util.ValidationUtil;

/**
 * 描述： 登录界面
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    @Bind(R.id.et_login_tel)
    EditText mTelEditText;

    @Bind(R.id.et_login_password)
    EditText mPwdEditText;

    @Bind(R.id.tv_forget_pwd)
    TextView mForgetTextView;

    @Bind(R.id.btn_login)
    TextView mLoginTextView;

    /**
     * True while a login request is pending. It stops text edits from re-enabling the busy button.
     */
    boolean loggingIn;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views, so the fields are non-null here.
        bindClickListeners();
    }

    private void bindClickListeners() {
        mForgetTextView.setOnClickListener(this);
        mLoginTextView.setOnClickListener(this);
    }

    private void setLoginButtonBusy() {
        mLoginTextView.setEnabled(false);
        mLoginTextView.setText(R.string.logging_in);
    }

    final void resetLoginButton() {
        mLoginTextView.setEnabled(true);
        mLoginTextView.setText(R.string.login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                performLogin();
                break;
            case R.id.tv_forget_pwd:
                // Only a host that is a click listener gets the tap; otherwise it is dropped.
                if (getActivity() instanceof View.OnClickListener) {
                    ((View.OnClickListener) getActivity()).onClick(v);
                }
                break;
        }
    }

    /**
     * Marks this method for both inputs; the binder wires it through one shared watcher.
     */
    @OnTextChanged({R.id.et_login_tel, R.id.et_login_password})
    public void onInputTextChanged() {
        updateLoginButton();
    }

    private void updateLoginButton() {
        if (loggingIn) {
            return;
        }
        // Each check starts with the button disabled and enables it only if both tests pass. For
        // example, a valid phone number with an empty password leaves it off.
        mLoginTextView.setEnabled(false);
        String tel = mTelEditText.getText().toString();
        String pwd = mPwdEditText.getText().toString();
        if (!ValidationUtil.isMobile(tel)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        mLoginTextView.setEnabled(true);
    }

    private void performLogin() {
        loggingIn = true;
        setLoginButtonBusy();
        String username = mTelEditText.getText().toString();
        String pwd = mPwdEditText.getText().toString();
        // loggingIn is cleared on both success and failure, so text edits can manage the login
        // button again.
        Api.login(new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                loggingIn = false;
                // The callback may arrive after the fragment is detached, when getActivity returns
                // null; then no screen work is done.
                if (getActivity() != null) {
                    MainActivity.start(getActivity());
                    getActivity().finish();
                }
            }

            @Override
            public void onFail(AppException error) {
                // Cleared before the null check, so a detached fragment still ends the busy state.
                loggingIn = false;
                if (getActivity() != null) {
                    resetLoginButton();
                }
            }
        }, username, pwd);
    }
}
