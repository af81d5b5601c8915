/*
 * Container view ids, used as frame keys for the per-tab fragment stacks.
 */
package app.stack;

import com.hv.galsarel.base.R;

public @interface FrameIds {
    int FRAME_F0 = R.id.f0_frame;
    int FRAME_F4 = R.id.f4_frame;
    int FRAME_F5 = R.id.f5_frame;
    int FRAME_F6 = R.id.f6_frame;
    int FRAME_BLOG = R.id.blog_frame;
}
