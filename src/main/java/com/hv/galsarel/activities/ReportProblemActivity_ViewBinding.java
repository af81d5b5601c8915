/*
 * Assigns each of the activity's annotated view fields from the inflated layout and clears them
 * again on unbind, one assignment per BindView field.
 */
package com.hv.galsarel.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hv.galsarel.R;

public class ReportProblemActivity_ViewBinding implements Unbinder {
  private ReportProblemActivity target;

  @UiThread
  public ReportProblemActivity_ViewBinding(ReportProblemActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is not found under source or the view has another
    // type. The quoted field name appears in that error.
    target.reportDesc = Utils.findRequiredViewAsType(source, R.id.reportDesc, "field 'reportDesc'", EditText.class);
    target.reportEmail = Utils.findRequiredViewAsType(source, R.id.reportEmail, "field 'reportEmail'", EditText.class);
    target.textHead = Utils.findRequiredViewAsType(source, R.id.textHead, "field 'textHead'", TextView.class);
    // mainView and noDataIconBox are plain View fields, so no type check is needed.
    target.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.noDataIconBox = Utils.findRequiredView(source, R.id.noDataIconBox, "field 'noDataIconBox'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportProblemActivity target = this.target;
    // unbind works once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before its fields so that the repeat check above fires and the binding
    // stops holding the activity.
    this.target = null;

    target.reportDesc = null;
    target.reportEmail = null;
    target.textHead = null;
    target.mainView = null;
    target.scrollView = null;
    target.noDataIconBox = null;
    target.toolbar = null;
  }
}
