/*
 * Binds RegisterActivity's back image, right header text and title. bind looks up each view by id
 * in source and assigns it to the target's field, and unbind nulls the same three fields. Each
 * lookup is required and passes the field name for ButterKnife's message when a view is absent.
 */
package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.briberix.em.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_bar_image_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.header_bar_image_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.header_right, "field 'mRight'");
    target.mRight = finder.castView(view, R.id.header_right, "field 'mRight'");
    view = finder.findRequiredView(source, R.id.header_bar_text_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.header_bar_text_title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mBack = null;
    target.mRight = null;
    target.mTitle = null;
  }
}
