/*
 * Wires the placeholder text view into a SimplePlaceholderHolder and later clears it; the
 * constructor must run before unbind, and unbind may run only once per instance.
 */
package com.hv.galsarel.proto.settings.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hv.galsarel.R;

public class SimplePlaceholderHolder_ViewBinding implements Unbinder {
  private SimplePlaceholderHolder target;

  @UiThread
  public SimplePlaceholderHolder_ViewBinding(SimplePlaceholderHolder target, View source) {
    this.target = target;

    // Throws, naming the field, if the source layout lacks R.id.btnText or that view is not a
    // TextView.
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.btnText, "field 'placeholder'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimplePlaceholderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeholder = null;
  }
}
