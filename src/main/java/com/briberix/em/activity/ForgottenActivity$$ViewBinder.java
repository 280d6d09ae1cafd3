package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class ForgottenActivity$$ViewBinder<T extends com.briberix.em.activity.ForgottenActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493013, "field 'mBack'");
    target.mBack = finder.castView(view, 2131493013, "field 'mBack'");
    view = finder.findRequiredView(source, 2131493014, "field 'mRight'");
    target.mRight = finder.castView(view, 2131493014, "field 'mRight'");
    view = finder.findRequiredView(source, 2131493012, "field 'mTitle'");
    target.mTitle = finder.castView(view, 2131493012, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mBack = null;
    target.mRight = null;
    target.mTitle = null;
  }
}
