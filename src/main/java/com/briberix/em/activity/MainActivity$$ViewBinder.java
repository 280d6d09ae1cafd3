/*
 * Fills the ten view fields of MainActivity from its inflated layout and nulls them again on
 * unbind. Butter Knife calls bind after setContentView, and the label strings name the field in
 * any lookup or cast error. The header ids are the same ones the other screens' binders use, and
 * main_rl_menu fills the field the activity treats as its draggable share button.
 */
package com.briberix.em.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.briberix.em.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends com.briberix.em.activity.MainActivity> implements ViewBinder<T> {
  /**
   * Every lookup is required, so the layout must contain all ten ids. castView converts each view
   * to the declared field type, such as WebContainer or ProgressBar, so a type mismatch fails here
   * instead of later.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_web_container, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, R.id.main_web_container, "field 'mWebContainer'");
    view = finder.findRequiredView(source, R.id.main_rl_loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.main_rl_loading, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.main_rl_menu, "field 'mShareButton'");
    target.mShareButton = finder.castView(view, R.id.main_rl_menu, "field 'mShareButton'");
    view = finder.findRequiredView(source, R.id.header_bar_image_back, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.header_bar_image_back, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.header_bar_text_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.header_bar_text_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.header_bar_image_right, "field 'mShareButtonTopRight'");
    target.mShareButtonTopRight = finder.castView(view, R.id.header_bar_image_right, "field 'mShareButtonTopRight'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingFailView'");
    target.mLoadingFailView = finder.castView(view, R.id.loading_view, "field 'mLoadingFailView'");
    view = finder.findRequiredView(source, R.id.header_of_article, "field 'mHeaderOfArticle'");
    target.mHeaderOfArticle = finder.castView(view, R.id.header_of_article, "field 'mHeaderOfArticle'");
    view = finder.findRequiredView(source, R.id.fullscreen_custom_content, "field 'mFullscreenContainer'");
    target.mFullscreenContainer = finder.castView(view, R.id.fullscreen_custom_content, "field 'mFullscreenContainer'");
    view = finder.findRequiredView(source, R.id.main_pb_loading, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = finder.castView(view, R.id.main_pb_loading, "field 'mLoadingProgressBar'");
  }

  /**
   * After unbind the fields no longer point at views, so the activity must not touch them.
   */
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
