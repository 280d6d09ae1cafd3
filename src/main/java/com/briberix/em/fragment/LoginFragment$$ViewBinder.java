package com.briberix.em.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briberix.em.R;

/**
 * Binds LoginFragment's views and attaches one text watcher to each input, so an edit in either
 * field calls onInputTextChanged. All four views are required.
 */
public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(
                source, R.id.et_login_tel, "field 'mTelEditText' and method 'onInputTextChanged'");
        target.mTelEditText = finder.castView(view, R.id.et_login_tel, "field 'mTelEditText'");
        ((TextView) view).addTextChangedListener(new LoginFragment$$ViewBinder$1(this, target));
        view = finder.findRequiredView(
                source, R.id.et_login_password, "field 'mPwdEditText' and method 'onInputTextChanged'");
        target.mPwdEditText = finder.castView(view, R.id.et_login_password, "field 'mPwdEditText'");
        ((TextView) view).addTextChangedListener(new LoginFragment$$ViewBinder$2(this, target));
        view = finder.findRequiredView(source, R.id.tv_forget_pwd, "field 'mForgetTextView'");
        target.mForgetTextView = finder.castView(view, R.id.tv_forget_pwd, "field 'mForgetTextView'");
        view = finder.findRequiredView(source, R.id.btn_login, "field 'mLoginTextView'");
        target.mLoginTextView = finder.castView(view, R.id.btn_login, "field 'mLoginTextView'");
    }

    /**
     * Only the field references are cleared. The text watchers stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.mTelEditText = null;
        target.mPwdEditText = null;
        target.mForgetTextView = null;
        target.mLoginTextView = null;
    }
}
