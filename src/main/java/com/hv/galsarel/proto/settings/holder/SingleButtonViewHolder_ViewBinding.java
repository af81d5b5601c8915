/*
 * Assigns the holder's label and click-area views from the row layout and releases them again; the
 * target field also records whether unbind has already run.
 */
package com.hv.galsarel.proto.settings.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hv.galsarel.R;

public class SingleButtonViewHolder_ViewBinding implements Unbinder {
  private SingleButtonViewHolder target;

  @UiThread
  public SingleButtonViewHolder_ViewBinding(SingleButtonViewHolder target, View source) {
    this.target = target;

    target.btnText = Utils.findRequiredViewAsType(source, R.id.btnText, "field 'btnText'", TextView.class);
    // The click area is kept as a plain View, so only its presence is checked, not its type.
    target.requestButtonClick = Utils.findRequiredView(source, R.id.requestButtonClick, "field 'requestButtonClick'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleButtonViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnText = null;
    target.requestButtonClick = null;
  }
}
