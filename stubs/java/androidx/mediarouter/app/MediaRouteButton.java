/*
 * Stand-in for androidx.mediarouter (route discovery and the cast button), which no registry here
 * serves at a version that links against this build. Only the members the app calls: routes are
 * kept in memory and none is discovered unless one is selected through MediaRouter.selectRoute.
 */
package androidx.mediarouter.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private ColorStateList mButtonTint;
    private Drawable mRemoteIndicator = new ColorDrawable(0);
    private boolean alwaysVisible;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }
}
