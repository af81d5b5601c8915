/*
 * Looks up the card's three text views and two container views in the source layout, stores them
 * on the holder, and nulls them on unbind; a second unbind throws because target is cleared first.
 */
package com.hv.galsarel.proto.settings.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hv.galsarel.R;

public class TextWithButtonViewHolder_ViewBinding implements Unbinder {
  private TextWithButtonViewHolder target;

  @UiThread
  public TextWithButtonViewHolder_ViewBinding(TextWithButtonViewHolder target, View source) {
    this.target = target;

    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.textBody = Utils.findRequiredViewAsType(source, R.id.textBody, "field 'textBody'", TextView.class);
    target.textButton = Utils.findRequiredViewAsType(source, R.id.textButton, "field 'textButton'", TextView.class);
    // buttonBox and boxFull only need visibility and padding, so they are kept as plain Views
    // without a type check.
    target.buttonBox = Utils.findRequiredView(source, R.id.buttonBox, "field 'buttonBox'");
    target.boxFull = Utils.findRequiredView(source, R.id.boxFull, "field 'boxFull'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TextWithButtonViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call fails at the check above.
    this.target = null;

    target.textTitle = null;
    target.textBody = null;
    target.textButton = null;
    target.buttonBox = null;
    target.boxFull = null;
  }
}
