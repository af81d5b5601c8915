/*
 * FrameLayout that holds a checked flag, shows it as state_checked in its drawable state, and
 * pushes it to Checkable children and grandchildren. Background tinting is delegated to a
 * BackgroundTintHelper, which the background and drawable-state overrides keep informed. With
 * autocheck set, a click toggles the state. Touch events are intercepted by default, so the
 * children get no touches and the whole layout acts as one control.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.hv.galsarel.base.R;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

	private static final int[] checkedState = new int[] { android.R.attr.state_checked};
	private static final int[] disabledState = new int[] {-android.R.attr.state_enabled};
	private boolean checked =false;
	private boolean autoCheck =false;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private BackgroundTintHelper backgroundHelper;
	private boolean populateEnabledState = true;
	private boolean interceptTouchEvent = true;

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// backgroundHelper is assigned only after super() returns, so overrides such as
		// setBackgroundDrawable can run from the superclass constructor while it is still null;
		// that is why every use checks for null.
		this.backgroundHelper = new BackgroundTintHelper(this);
		this.backgroundHelper.loadFromAttributes(attrs, 0);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableFrameLayout);
		checked = a.getBoolean(R.styleable.CheckableFrameLayout_marked,false);
		autoCheck = a.getBoolean(R.styleable.CheckableFrameLayout_autocheck,false);
		populateEnabledState = a.getBoolean(R.styleable.CheckableFrameLayout_populateEnabledState,true);
		a.recycle();
		// Rebuilds the drawable state so the checked value read from attributes shows at once,
		// without waiting for a state change.
		refreshDrawableState();

		setupClickToggle();
	}

	private void setupClickToggle()
	{
		if(autoCheck)
			setOnClickListener(view -> toggle());
	}


	/**
	 * Recurses through every level of nested ViewGroups, enabling or disabling each descendant,
	 * not only the direct children.
	 */
	private void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			view.setEnabled(enabled);

			if (view instanceof ViewGroup) {
				setChildrenEnabled((ViewGroup) view, enabled);
			}
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkedChangeListener = listener;
	}

	/**
	 * Propagation reaches direct children and, inside a child ViewGroup, only that group's
	 * immediate children; a child that is itself Checkable is not descended into. When
	 * listenerCalled is true the listener is not invoked again, and a SwitchCompatHv grandchild is
	 * updated through setCheckedState with false instead of setChecked.
	 */
	public void setCheckedInternal(boolean check, boolean listenerCalled)
	{
		checked = check;
		refreshDrawableState();

		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if(child instanceof Checkable){
				((Checkable)child).setChecked(check);
			}
			else if(child instanceof ViewGroup){
				ViewGroup group = ((ViewGroup) child);
				int childCount = group.getChildCount();
				for (int j = 0; j < childCount; j++) {
					View childOfChild = group.getChildAt(j);
					if (childOfChild instanceof Checkable)
					{
						if (listenerCalled && (childOfChild instanceof SwitchCompatHv))
							((SwitchCompatHv) childOfChild).setCheckedState(check, false);
						else
							((Checkable) childOfChild).setChecked(check);
					}
				}
			}
		}

		// The listener receives a null button argument, since this layout is not a CompoundButton.
		if(!listenerCalled)
			if(getOnCheckedChangeListener() != null)
				getOnCheckedChangeListener().onCheckedChanged(null, checked);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean check) {
		setCheckedInternal(check, false);
	}

	@Override
	public void toggle() {
		// Flips the field before setChecked, which stores the same value again and then notifies
		// the listener once.
		checked = !checked;
		setChecked(checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot because at most one state, checked or not-enabled, is merged
		// below.
		final int [] drawableState = super.onCreateDrawableState(extraSpace + 1);
		// Checked is shown only while enabled; a disabled layout reports the negated enabled state
		// instead.
		if(isEnabled()) {
			if (isChecked())
				mergeDrawableStates(drawableState, checkedState);
		}
		else
			mergeDrawableStates(drawableState, disabledState);
		return drawableState;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Defaults to true, which claims every touch for this layout so clicks reach its own
		// listener rather than the children.
		return interceptTouchEvent;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Needed so the new enabled value shows through onCreateDrawableState; children follow
		// only when populateEnabledState is true.
		refreshDrawableState();
		if(populateEnabledState)
			setChildrenEnabled(this, enabled);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (this.backgroundHelper != null) {
			this.backgroundHelper.applyBackgroundTint();
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		if (this.backgroundHelper != null) {
			this.backgroundHelper.onSetBackgroundResource(resid);
		}
	}


	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		if (this.backgroundHelper != null)
			this.backgroundHelper.onSetBackgroundDrawable(background);
	}


	public void setSupportBackgroundTintList(@Nullable ColorStateList tint) {
		if (this.backgroundHelper != null)
			this.backgroundHelper.setSupportBackgroundTintList(tint);
	}


	@Nullable
	public ColorStateList getSupportBackgroundTintList() {
		return this.backgroundHelper != null ? this.backgroundHelper
			.getSupportBackgroundTintList() : null;
	}


	public void setSupportBackgroundTintMode(@Nullable PorterDuff.Mode tintMode) {
		if (this.backgroundHelper != null)
			this.backgroundHelper.setSupportBackgroundTintMode(tintMode);

	}


	@Nullable
	public PorterDuff.Mode getSupportBackgroundTintMode() {
		return null != this.backgroundHelper ? this.backgroundHelper
			.getSupportBackgroundTintMode() : null;
	}


	public interface CheckChangedListener
	{
	}

	public void setOnCheckChanged(CheckChangedListener checkChanged)
	{}

	public CheckChangedListener getOnCheckChanged()
	{
		return null;
	}

	public void setPopulateEnabledState(boolean populate)
	{
		populateEnabledState = populate;
	}

	public boolean getPopulateEnabledState()
	{
		return populateEnabledState;
	}

	public void setInterceptTouchEvent(boolean intercept){
		interceptTouchEvent = intercept;
	}

	public boolean getInterceptTouchEvent(){
		return interceptTouchEvent;
	}

	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener()
	{
		return checkedChangeListener;
	}
}
