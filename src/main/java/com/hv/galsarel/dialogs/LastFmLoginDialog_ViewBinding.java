/*
 * Binds the login dialog's two text fields from its inflated view and clears them again. The
 * constructor fills the target's fields, and unbind releases them; unbind may run only once per
 * binding.
 */
package com.hv.galsarel.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hv.galsarel.R;

public class LastFmLoginDialog_ViewBinding implements Unbinder {
  private LastFmLoginDialog target;

  @UiThread
  public LastFmLoginDialog_ViewBinding(LastFmLoginDialog target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view is not an EditText, so a broken layout
    // fails here at bind time.
    target.editLogin = Utils.findRequiredViewAsType(source, R.id.editLogin, "field 'editLogin'", EditText.class);
    target.editPass = Utils.findRequiredViewAsType(source, R.id.editPass, "field 'editPass'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LastFmLoginDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the target first makes a second unbind hit the exception above.
    this.target = null;

    target.editLogin = null;
    target.editPass = null;
  }
}
