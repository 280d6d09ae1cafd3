/*
 * Connects ForgottenActivity's three header-bar fields to their views and later releases them.
 * Butter Knife runs bind after the layout is set and unbind when the binding is dropped.
 */
package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.briberix.em.R;

// Generated code from Butter Knife. Do not modify!
public class ForgottenActivity$$ViewBinder<T extends com.briberix.em.activity.ForgottenActivity> implements ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of the three header ids fails here. castView
   * then converts each view to its field's declared type.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_bar_image_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.header_bar_image_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.header_bar_image_right, "field 'mRight'");
    target.mRight = finder.castView(view, R.id.header_bar_image_right, "field 'mRight'");
    view = finder.findRequiredView(source, R.id.header_bar_text_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.header_bar_text_title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mBack = null;
    target.mRight = null;
    target.mTitle = null;
  }
}
