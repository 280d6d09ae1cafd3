package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the three header views to RegisterActivity's fields. Every view is required, so a layout
 * lacking one fails at bind time.
 */
public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493013, "field 'mBack'");
    target.mBack = finder.castView(view, 2131493013, "field 'mBack'");
    view = finder.findRequiredView(source, 2131493015, "field 'mRight'");
    target.mRight = finder.castView(view, 2131493015, "field 'mRight'");
    view = finder.findRequiredView(source, 2131493012, "field 'mTitle'");
    target.mTitle = finder.castView(view, 2131493012, "field 'mTitle'");
  }

  /**
   * Drops the view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mBack = null;
    target.mRight = null;
    target.mTitle = null;
  }
}
