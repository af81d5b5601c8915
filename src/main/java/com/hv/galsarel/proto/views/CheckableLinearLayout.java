/*
 * Keeps the checked state in one flag, and every change passes through setChecked(boolean,
 * boolean). That method stores the flag and refreshes the drawable state, which makes
 * onCreateDrawableState add state_checked. It then pushes the value down the child tree and,
 * unless told not to, calls both listeners. A tap reaches toggle through the click listener set in
 * the constructor. By default, intercepting touches keeps the children from receiving them.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * The LinearLayout form of CheckableFrameLayout: a row that holds a checked state, shows it in its
 * drawable state, pushes it to its checkable children and toggles on a tap.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * This single-entry set is merged into the drawable state while the row is checked.
     */
    private static final int[] checkedState = new int[]{android.R.attr.state_checked};
    private boolean checked = false;
    private boolean interceptTouchEvent = true;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private OnCheckChangedListener checkChangedListener;

    /**
     * Hears the row itself with its new state.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(CheckableLinearLayout view, boolean checked);
    }

    public CheckableLinearLayout(Context context) {
        this(context, null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnClickListener call replaces this handler, and taps then stop toggling.
        setOnClickListener(view -> toggle());
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnCheckChanged(OnCheckChangedListener listener) {
        checkChangedListener = listener;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return checkedChangeListener;
    }

    /**
     * The listeners run only when listenerCalled is false.
     */
    public void setChecked(boolean check, boolean listenerCalled) {
        checked = check;
        refreshDrawableState();
        setChildrenChecked(this, check);
        if (!listenerCalled && checkedChangeListener != null) {
            // The row is not a CompoundButton, so this listener receives null as its button.
            checkedChangeListener.onCheckedChanged(null, checked);
        }
        if (!listenerCalled && checkChangedListener != null) {
            checkChangedListener.onCheckChanged(this, checked);
        }
    }

    /**
     * The search is depth first. A child that is Checkable gets the value and is not descended
     * into, so views nested inside a Checkable group keep their own state. Only non-checkable
     * ViewGroups are searched further.
     */
    private void setChildrenChecked(ViewGroup group, boolean check) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SwitchCompatHv) {
                ((SwitchCompatHv) child).setCheckedState(check, false);
            } else if (child instanceof Checkable) {
                ((Checkable) child).setChecked(check);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, check);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean check) {
        // Both listeners fire on every call, even when the value does not change.
        setChecked(check, false);
    }

    @Override
    public void toggle() {
        // toggle goes through setChecked(boolean), so the listeners always run on a tap.
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This is true by default, so the row's click handling takes every tap. Call
        // setInterceptTouchEvent(false) to let children such as buttons take touches.
        return interceptTouchEvent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshDrawableState();
        // Only direct children get the enabled value, unlike the checked state, which is pushed
        // through nested groups.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }
}
