/*
 * Binds the password-reset form's views and text callbacks onto ResetPwdFragment. bind resolves
 * five views by id in the source and casts each into the target's field. For the phone, code and
 * password inputs it adds a TextWatcher whose onTextChanged calls the fragment, and unbind nulls
 * the five fields. The ids are the reg_ ids that the sign-up binder also uses, so the reset layout
 * must declare them.
 */
package com.briberix.em.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.briberix.em.R;

public class ResetPwdFragment$$ViewBinder<T extends com.briberix.em.fragment.ResetPwdFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks this id, findRequiredView throws with this description.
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
    // The code and password inputs share onInputTextChanged, so an edit to either re-checks the
    // submit button.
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
    view = finder.findRequiredView(source, R.id.captcha, "field 'mCaptchaTextView'");
    target.mCaptchaTextView = finder.castView(view, R.id.captcha, "field 'mCaptchaTextView'");
    view = finder.findRequiredView(source, R.id.reg_btn, "field 'mRegTextView'");
    target.mRegTextView = finder.castView(view, R.id.reg_btn, "field 'mRegTextView'");
  }

  /**
   * Only the field references are cleared; the fragment must not read these fields after this.
   */
  @Override public void unbind(T target) {
    target.mTelEditText = null;
    target.mCaptchaEditText = null;
    target.mPwdEditText = null;
    target.mCaptchaTextView = null;
    target.mRegTextView = null;
  }
}
