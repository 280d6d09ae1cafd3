/*
 * Wires RegisterFragment's view fields and text callbacks to an inflated layout. bind looks up
 * each view by id in the given source and casts it into the matching field of the target. For the
 * phone, code and password inputs it also attaches a TextWatcher that passes each change on to a
 * fragment method. unbind clears the same six fields, so they are null again after it runs.
 */
package com.briberix.em.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.briberix.em.R;

public class RegisterFragment$$ViewBinder<T extends com.briberix.em.fragment.RegisterFragment> implements ViewBinder<T> {
  /**
   * target is final so the anonymous watchers below can hold it; they call that same fragment on
   * every later keystroke.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with this description if the id is absent, so the layout must
    // contain all six ids.
    view = finder.findRequiredView(source, R.id.reg_tel_input, "field 'mTelEditText' and method 'onTelTextChanged'");
    target.mTelEditText = finder.castView(view, R.id.reg_tel_input, "field 'mTelEditText'");
    ((android.widget.TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTelTextChanged();
      }

      @Override public void afterTextChanged(android.text.Editable s) {
      }
    });
    // The code and password watchers both call onInputTextChanged, so an edit to either re-checks
    // the register button in the same way.
    view = finder.findRequiredView(source, R.id.reg_captcha_input, "field 'mCaptchaEditText' and method 'onInputTextChanged'");
    target.mCaptchaEditText = finder.castView(view, R.id.reg_captcha_input, "field 'mCaptchaEditText'");
    ((android.widget.TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onInputTextChanged();
      }

      @Override public void afterTextChanged(android.text.Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.reg_pwd_input, "field 'mPwdEditText' and method 'onInputTextChanged'");
    target.mPwdEditText = finder.castView(view, R.id.reg_pwd_input, "field 'mPwdEditText'");
    ((android.widget.TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onInputTextChanged();
      }

      @Override public void afterTextChanged(android.text.Editable s) {
      }
    });
    // The invite input gets no listener, so typing there updates no button.
    view = finder.findRequiredView(source, R.id.reg_invite_input, "field 'mInviteEditText'");
    target.mInviteEditText = finder.castView(view, R.id.reg_invite_input, "field 'mInviteEditText'");
    view = finder.findRequiredView(source, R.id.captcha, "field 'mCaptchaTextView'");
    target.mCaptchaTextView = finder.castView(view, R.id.captcha, "field 'mCaptchaTextView'");
    view = finder.findRequiredView(source, R.id.reg_btn, "field 'mRegTextView'");
    target.mRegTextView = finder.castView(view, R.id.reg_btn, "field 'mRegTextView'");
  }

  @Override public void unbind(T target) {
    target.mTelEditText = null;
    target.mCaptchaEditText = null;
    target.mPwdEditText = null;
    target.mInviteEditText = null;
    target.mCaptchaTextView = null;
    target.mRegTextView = null;
  }
}
