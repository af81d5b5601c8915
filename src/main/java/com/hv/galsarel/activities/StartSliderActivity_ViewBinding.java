/*
 * Looks up five required views in the given root view and stores them in the StartSliderActivity's
 * fields; unbind clears them again. Utils.findRequiredViewAsType fails if an id is missing or the
 * view has the wrong type, and the quoted field name goes into that failure message.
 */
package com.hv.galsarel.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.views.PagerDots;
import com.hv.galsarel.proto.views.ViewPagerHv;

public class StartSliderActivity_ViewBinding implements Unbinder {
	private StartSliderActivity target;

	@UiThread
	public StartSliderActivity_ViewBinding(StartSliderActivity target, View source) {
		this.target = target;

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.mPagerDots = Utils.findRequiredViewAsType(source, R.id.pagerDots, "field 'mPagerDots'", PagerDots.class);
		target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPagerHv.class);
		target.button_action = Utils.findRequiredViewAsType(source, R.id.button_action, "field 'button_action'", TextView.class);
		target.button_action_cancel = Utils.findRequiredViewAsType(source, R.id.button_action_cancel, "field 'button_action_cancel'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		StartSliderActivity target = this.target;
		// A second unbind throws, because the first call already cleared target; target is copied
		// to a local first so the fields can still be nulled after the field is cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.mPagerDots = null;
		target.pager = null;
		target.button_action = null;
		target.button_action_cancel = null;
	}
}
