/*
 * Turns a tap on a text span into an accessibility action on the host node given at construction.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * A [ClickableSpan] that forwards clicks as an action to the node that hosts this span.
 */
public final class AccessibleClickSpan extends ClickableSpan {
    private final int spanId;
    private final AccessibilityNodeInfoCompat host;
    private final int action;

    @Override
    public void onClick(View widget) {
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        // Runs the stored action on the host, with this span's id in the argument bundle under a
        // fixed key.
        this.host.performAction(this.action, args);
    }

    public AccessibleClickSpan(int spanId, AccessibilityNodeInfoCompat host, int action) {
        super();
        this.spanId = spanId;
        this.host = host;
        this.action = action;
    }
}
