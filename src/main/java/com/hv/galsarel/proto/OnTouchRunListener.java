/*
 * Touch listener that runs a callback once per gesture, either on the press or on the first move
 * when no press was seen. It clears its state on release and returns false, so the view still
 * handles the touch itself.
 */
package com.hv.galsarel.proto;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class OnTouchRunListener implements View.OnTouchListener {

    private final Runnable callback;
    private boolean pressed = false;
    private boolean moveFired = false;

    public OnTouchRunListener(@Nullable final Runnable callback) {
        this.callback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Trace: DOWN runs the callback and sets pressed, so the MOVE events of that gesture are
        // ignored. A MOVE arriving without a prior DOWN runs it once via moveFired.
        if (!pressed) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    if (!moveFired) {
                        moveFired = true;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    pressed = true;
                    if (callback != null) {
                        callback.run();
                    }
                    break;
                }
            }
        }
        // Only ACTION_UP clears both flags, so the next gesture can fire again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pressed = false;
            moveFired = false;
        }
        return false;
    }
}
