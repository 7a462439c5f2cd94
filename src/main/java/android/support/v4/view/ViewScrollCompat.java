/*
 * Forwards the vertical scroll check straight to the view's own method.
 */
package android.support.v4.view;

import android.view.View;

class ViewScrollCompat {
    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }
}
