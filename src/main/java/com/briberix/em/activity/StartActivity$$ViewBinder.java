package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the register button, login button and bottom logo. Each view is required, so a layout
 * without one of these ids fails when bind runs.
 */
public class StartActivity$$ViewBinder<T extends StartActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131492985, "field 'mRegTextView'");
    target.mRegTextView = finder.castView(view, 2131492985, "field 'mRegTextView'");
    view = finder.findRequiredView(source, 2131492986, "field 'mLoginTextView'");
    target.mLoginTextView = finder.castView(view, 2131492986, "field 'mLoginTextView'");
    view = finder.findRequiredView(source, 2131492984, "field 'mBottomLogo'");
    target.mBottomLogo = finder.castView(view, 2131492984, "field 'mBottomLogo'");
  }

  /**
   * Drops the view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mRegTextView = null;
    target.mLoginTextView = null;
    target.mBottomLogo = null;
  }
}
