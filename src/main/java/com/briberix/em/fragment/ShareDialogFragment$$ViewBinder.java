/*
 * Wires both share buttons in the inflated layout to the target's onClick, so a tap on either
 * reaches one handler that tells them apart by view id. Both views must exist in the layout,
 * because each is looked up with findRequiredView.
 */
package com.briberix.em.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.briberix.em.R;

public class ShareDialogFragment$$ViewBinder<T extends ShareDialogFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_to_wechat_friend, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_to_wechat_circle, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nothing to clear here, because bind stores no field on the target.
   */
  @Override public void unbind(T target) {
  }
}
