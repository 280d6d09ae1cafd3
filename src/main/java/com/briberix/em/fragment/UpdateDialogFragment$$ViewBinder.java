/*
 * Fills the target's cancel button, download button and description text view by id from the
 * inflated view; each must exist and be castable to its field's type. unbind sets all three back
 * to null.
 */
package com.briberix.em.fragment;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.briberix.em.R;

public class UpdateDialogFragment$$ViewBinder<T extends UpdateDialogFragment> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    target.mCancel = finder.castView(finder.findRequiredView(source, R.id.cancel, "field 'mCancel'"), R.id.cancel, "field 'mCancel'");
    target.mConfirm = finder.castView(finder.findRequiredView(source, R.id.download, "field 'mConfirm'"), R.id.download, "field 'mConfirm'");
    target.mDescription = finder.castView(finder.findRequiredView(source, R.id.description, "field 'mDescription'"), R.id.description, "field 'mDescription'");
  }

  @Override public void unbind(T target) {
    target.mCancel = null;
    target.mConfirm = null;
    target.mDescription = null;
  }
}
