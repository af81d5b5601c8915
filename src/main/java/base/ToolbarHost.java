package base;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen told when a hosted fragment has built or restyled its toolbar.
 */
public interface ToolbarHost {
    void onToolbarCreated(Toolbar toolbar);

    void onToolbarUpdated(Toolbar toolbar);
}
