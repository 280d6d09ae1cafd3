package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends com.briberix.em.activity.MainActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131492975, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, 2131492975, "field 'mWebContainer'");
    view = finder.findRequiredView(source, 2131492977, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, 2131492977, "field 'mLoadingView'");
    view = finder.findRequiredView(source, 2131492979, "field 'mShareButton'");
    target.mShareButton = finder.castView(view, 2131492979, "field 'mShareButton'");
    view = finder.findRequiredView(source, 2131493013, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, 2131493013, "field 'mBackButton'");
    view = finder.findRequiredView(source, 2131493012, "field 'mTitle'");
    target.mTitle = finder.castView(view, 2131493012, "field 'mTitle'");
    view = finder.findRequiredView(source, 2131493014, "field 'mShareButtonTopRight'");
    target.mShareButtonTopRight = finder.castView(view, 2131493014, "field 'mShareButtonTopRight'");
    view = finder.findRequiredView(source, 2131493008, "field 'mLoadingFailView'");
    target.mLoadingFailView = finder.castView(view, 2131493008, "field 'mLoadingFailView'");
    view = finder.findRequiredView(source, 2131492974, "field 'mHeaderOfArticle'");
    target.mHeaderOfArticle = finder.castView(view, 2131492974, "field 'mHeaderOfArticle'");
    view = finder.findRequiredView(source, 2131492976, "field 'mFullscreenContainer'");
    target.mFullscreenContainer = finder.castView(view, 2131492976, "field 'mFullscreenContainer'");
    view = finder.findRequiredView(source, 2131492978, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = finder.castView(view, 2131492978, "field 'mLoadingProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mWebContainer = null;
    target.mLoadingView = null;
    target.mShareButton = null;
    target.mBackButton = null;
    target.mTitle = null;
    target.mShareButtonTopRight = null;
    target.mLoadingFailView = null;
    target.mHeaderOfArticle = null;
    target.mFullscreenContainer = null;
    target.mLoadingProgressBar = null;
  }
}
