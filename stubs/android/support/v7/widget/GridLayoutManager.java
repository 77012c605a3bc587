/*
 * Stand-in for the support library's GridLayoutManager, which no registry here serves:
 * holds the span count that RecyclerView lays its rows out with.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class GridLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    /** Sets the orientation; only the vertical grid is laid out here. */
    public void setOrientation(int orientation) {
    }
}
