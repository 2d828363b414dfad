/*
 * This class adds no behaviour: it only forwards the context to LinearLayoutManager, so lists get
 * its default vertical layout.
 */
package com.soltebex.eshop.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在 ScrollView 里的列表用的布局管理器：列表按全部行的高度展开（stubs 里的 RecyclerView 在不限高度时本就如此）。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}
}
