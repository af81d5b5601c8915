/*
 * Connects EqualizerDialog's eight annotated view fields to the views under a given root and
 * clears them again. The constructor finds each id in source and casts the view to the field's
 * type; the field name is passed along for the error text if a view is absent. unbind nulls the
 * same fields and drops the target reference.
 */
package com.hv.galsarel.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class EqualizerDialog_ViewBinding implements Unbinder {
  private EqualizerDialog target;

  @UiThread
  public EqualizerDialog_ViewBinding(EqualizerDialog target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of these ids fails during binding instead
    // of leaving a null field.
    target.ds1 = Utils.findRequiredViewAsType(source, R.id.ds1, "field 'ds1'", DiscreteSeekBar.class);
    target.ds2 = Utils.findRequiredViewAsType(source, R.id.ds2, "field 'ds2'", DiscreteSeekBar.class);
    target.ds3 = Utils.findRequiredViewAsType(source, R.id.ds3, "field 'ds3'", DiscreteSeekBar.class);
    target.ds4 = Utils.findRequiredViewAsType(source, R.id.ds4, "field 'ds4'", DiscreteSeekBar.class);
    target.ds5 = Utils.findRequiredViewAsType(source, R.id.ds5, "field 'ds5'", DiscreteSeekBar.class);
    target.ds6 = Utils.findRequiredViewAsType(source, R.id.ds6, "field 'ds6'", DiscreteSeekBar.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'profile'", Spinner.class);
    target.enabledBox = Utils.findRequiredViewAsType(source, R.id.enabledBox, "field 'enabledBox'", CheckableLinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EqualizerDialog target = this.target;
    // A second call throws, because the first call has already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ds1 = null;
    target.ds2 = null;
    target.ds3 = null;
    target.ds4 = null;
    target.ds5 = null;
    target.ds6 = null;
    target.profile = null;
    target.enabledBox = null;
  }
}
