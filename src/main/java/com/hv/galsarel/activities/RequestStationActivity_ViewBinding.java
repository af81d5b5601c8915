/*
 * Fills the station-request activity's annotated view fields from the layout and nulls them all
 * again on unbind.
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

public class RequestStationActivity_ViewBinding implements Unbinder {
  private RequestStationActivity target;

  @UiThread
  public RequestStationActivity_ViewBinding(RequestStationActivity target, View source) {
    this.target = target;

    // A missing id or wrong view type makes findRequiredViewAsType throw, naming the quoted field.
    target.requestStationName = Utils.findRequiredViewAsType(source, R.id.requestStationName, "field 'requestStationName'", EditText.class);
    target.requestEmail = Utils.findRequiredViewAsType(source, R.id.requestEmail, "field 'requestEmail'", EditText.class);
    target.textHead = Utils.findRequiredViewAsType(source, R.id.textHead, "field 'textHead'", TextView.class);
    // findRequiredView is used for fields declared as plain View, so no cast is checked.
    target.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.noDataIconBox = Utils.findRequiredView(source, R.id.noDataIconBox, "field 'noDataIconBox'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestStationActivity target = this.target;
    // Only one unbind is allowed. A repeat finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the activity reference first arms the repeat check and ends the binding's hold on
    // the activity.
    this.target = null;

    target.requestStationName = null;
    target.requestEmail = null;
    target.textHead = null;
    target.mainView = null;
    target.scrollView = null;
    target.noDataIconBox = null;
    target.toolbar = null;
  }
}
