/*
 * Binds StartActivity's register text, login text and bottom logo. Each view is looked up by id in
 * source and cast to the target field's type, and unbind nulls all three fields. Every lookup is
 * required and names its field for ButterKnife's error message.
 */
package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.briberix.em.R;

public class StartActivity$$ViewBinder<T extends StartActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reg_btn, "field 'mRegTextView'");
    target.mRegTextView = finder.castView(view, R.id.reg_btn, "field 'mRegTextView'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mLoginTextView'");
    target.mLoginTextView = finder.castView(view, R.id.btn_login, "field 'mLoginTextView'");
    view = finder.findRequiredView(source, R.id.bottom_logo, "field 'mBottomLogo'");
    target.mBottomLogo = finder.castView(view, R.id.bottom_logo, "field 'mBottomLogo'");
  }

  @Override public void unbind(T target) {
    target.mRegTextView = null;
    target.mLoginTextView = null;
    target.mBottomLogo = null;
  }
}
