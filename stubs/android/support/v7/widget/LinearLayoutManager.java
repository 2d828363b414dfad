// Stand-in for android.support.v7.widget.LinearLayoutManager (support library v7, not served by
// any registry here): the vertical list layout, which the RecyclerView stand-in always uses.
package android.support.v7.widget;

import android.content.Context;

/**
 * Lays out nothing, unlike the support library class.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public LinearLayoutManager(Context context) {
	}
}
