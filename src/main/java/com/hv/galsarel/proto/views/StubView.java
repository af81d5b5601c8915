/*
 * View whose fail method throws a NullPointerException on every call.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.view.View;

public class StubView extends View {

	public StubView(Context context)
	{
		super(context);
	}

	public void fail()
	{
		throw new NullPointerException();
	}
}
