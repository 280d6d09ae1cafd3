package com.briberix.em.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the phone field. Each change re-checks whether the login button may be enabled. The
 * other two callbacks are unused.
 */
class LoginFragment$$ViewBinder$1 implements TextWatcher {
    final LoginFragment$$ViewBinder binder;
    final LoginFragment fragment;

    LoginFragment$$ViewBinder$1(LoginFragment$$ViewBinder binder, LoginFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
    }

    @Override
    public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
        fragment.onInputTextChanged();
    }

    @Override
    public void afterTextChanged(Editable p1) {
    }
}
