/*
 * Plain GridView that raises computeVerticalScrollOffset from protected to public so other code
 * can read the scroll offset unchanged.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewHv extends GridView {

    public GridViewHv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

     @Override
     public int computeVerticalScrollOffset() {
         return super.computeVerticalScrollOffset();
     }
}
