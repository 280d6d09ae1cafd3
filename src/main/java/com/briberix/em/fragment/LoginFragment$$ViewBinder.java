/*
 * bind fills the target's four fields from views found in source, and unbind only nulls those
 * fields.
 */
package com.briberix.em.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briberix.em.R;

/**
 * Binds LoginFragment's views and attaches one text watcher to both inputs, so an edit in either
 * field calls onInputTextChanged. All four views are required.
 */
public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each change in either field re-checks whether the login button may be enabled. The other
        // two callbacks are unused.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher captures target, so it calls the fragment it was bound for on every
                // change, including text set in code.
                target.onInputTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        view = finder.findRequiredView(
                source, R.id.et_login_tel, "field 'mTelEditText' and method 'onInputTextChanged'");
        // castView matches the view to the field's type. The raw view is then cast to TextView,
        // which EditText extends, so the listener can be added.
        target.mTelEditText = finder.castView(view, R.id.et_login_tel, "field 'mTelEditText'");
        ((TextView) view).addTextChangedListener(inputWatcher);
        view = finder.findRequiredView(
                source, R.id.et_login_password, "field 'mPwdEditText' and method 'onInputTextChanged'");
        target.mPwdEditText = finder.castView(view, R.id.et_login_password, "field 'mPwdEditText'");
        ((TextView) view).addTextChangedListener(inputWatcher);
        // The forget and login views get no listeners here; LoginFragment sets its own click
        // handling in onActivityCreated.
        view = finder.findRequiredView(source, R.id.tv_forget_pwd, "field 'mForgetTextView'");
        target.mForgetTextView = finder.castView(view, R.id.tv_forget_pwd, "field 'mForgetTextView'");
        view = finder.findRequiredView(source, R.id.btn_login, "field 'mLoginTextView'");
        target.mLoginTextView = finder.castView(view, R.id.btn_login, "field 'mLoginTextView'");
    }

    @Override
    public void unbind(T target) {
        target.mTelEditText = null;
        target.mPwdEditText = null;
        target.mForgetTextView = null;
        target.mLoginTextView = null;
    }
}
