/*
 * Delivers GroupBuy ticks to HomeGroupBuyCountDownObserver instances; each instance keeps its own
 * observer list.
 */
package com.soltebex.eshop.cutdown;

import com.soltebex.eshop.entity.GroupBuy;

public class HomeGroupBuyCountDownObservable extends CountDownObservable<HomeGroupBuyCountDownObserver, GroupBuy> {

	@Override
	protected void onChanged(HomeGroupBuyCountDownObserver observer, GroupBuy item) {
		observer.onChanged(item);
	}
}
