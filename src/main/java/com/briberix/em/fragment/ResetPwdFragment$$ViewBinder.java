package com.briberix.em.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds ResetPwdFragment's fields and text listeners to its inflated view. There is no invite
 * field here, unlike the sign-up binder.
 */
public class ResetPwdFragment$$ViewBinder<T extends com.briberix.em.fragment.ResetPwdFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The description is what findRequiredView reports when the id is missing from the layout, so
    // the failure happens at bind time.
    view = finder.findRequiredView(source, 2131493002, "field 'mTelEditText' and method 'onEmailTextChanged'");
    target.mTelEditText = finder.castView(view, 2131493002, "field 'mTelEditText'");
    ((android.widget.TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEmailTextChanged();
      }

      @Override public void afterTextChanged(android.text.Editable s) {
      }
    });
    // Captcha and password edits recheck only the submit button.
    view = finder.findRequiredView(source, 2131493004, "field 'mCaptchaEditText' and method 'onInputTextChanged'");
    target.mCaptchaEditText = finder.castView(view, 2131493004, "field 'mCaptchaEditText'");
    ((android.widget.TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onInputTextChanged();
      }

      @Override public void afterTextChanged(android.text.Editable s) {
      }
    });
    view = finder.findRequiredView(source, 2131493005, "field 'mPwdEditText' and method 'onInputTextChanged'");
    target.mPwdEditText = finder.castView(view, 2131493005, "field 'mPwdEditText'");
    ((android.widget.TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onInputTextChanged();
      }

      @Override public void afterTextChanged(android.text.Editable s) {
      }
    });
    view = finder.findRequiredView(source, 2131493003, "field 'mCaptchaTextView'");
    target.mCaptchaTextView = finder.castView(view, 2131493003, "field 'mCaptchaTextView'");
    view = finder.findRequiredView(source, 2131492985, "field 'mRegTextView'");
    target.mRegTextView = finder.castView(view, 2131492985, "field 'mRegTextView'");
  }

  /**
   * Drops the view references so the fragment no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mTelEditText = null;
    target.mCaptchaEditText = null;
    target.mPwdEditText = null;
    target.mCaptchaTextView = null;
    target.mRegTextView = null;
  }
}
