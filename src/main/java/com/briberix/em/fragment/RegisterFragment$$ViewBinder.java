package com.briberix.em.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds RegisterFragment's fields and text listeners to the view inflated in onCreateView, via
 * ButterKnife.bind.
 */
public class RegisterFragment$$ViewBinder<T extends com.briberix.em.fragment.RegisterFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the layout lacks the id, so a missing view
    // shows up at bind time rather than as a later null.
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
    // Captcha and password edits only recheck the register button, never the captcha button.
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
    // No listener is attached here, so editing the invite code never changes button state.
    view = finder.findRequiredView(source, 2131493007, "field 'mInviteEditText'");
    target.mInviteEditText = finder.castView(view, 2131493007, "field 'mInviteEditText'");
    view = finder.findRequiredView(source, 2131493003, "field 'mCaptchaTextView'");
    target.mCaptchaTextView = finder.castView(view, 2131493003, "field 'mCaptchaTextView'");
    view = finder.findRequiredView(source, 2131492985, "field 'mRegTextView'");
    target.mRegTextView = finder.castView(view, 2131492985, "field 'mRegTextView'");
  }

  /**
   * Drops the view references so the fragment stops holding them.
   */
  @Override public void unbind(T target) {
    target.mTelEditText = null;
    target.mCaptchaEditText = null;
    target.mPwdEditText = null;
    target.mInviteEditText = null;
    target.mCaptchaTextView = null;
    target.mRegTextView = null;
  }
}
