/*
 * Looks up the cancel and download buttons by id in the inflated view and stores them in the
 * target's fields, throwing if either is missing; unbind sets both fields back to null.
 */
package com.briberix.em.fragment;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.briberix.em.R;

public class ShareTipsDialogFragment$$ViewBinder<T extends ShareTipsDialogFragment> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    target.mCancel = finder.castView(finder.findRequiredView(source, R.id.cancel, "field 'mCancel'"), R.id.cancel, "field 'mCancel'");
    target.mConfirm = finder.castView(finder.findRequiredView(source, R.id.download, "field 'mConfirm'"), R.id.download, "field 'mConfirm'");
  }

  @Override public void unbind(T target) {
    target.mCancel = null;
    target.mConfirm = null;
  }
}
