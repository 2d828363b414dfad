/*
 * Delivers each GroupBuy tick to every registered GroupBuyCountDownObserver by calling its
 * onChanged.
 */
package com.soltebex.eshop.cutdown;

import com.soltebex.eshop.entity.GroupBuy;

public class GroupBuyCountDownObservable extends CountDownObservable<GroupBuyCountDownObserver, GroupBuy> {

	@Override
	protected void onChanged(GroupBuyCountDownObserver observer, GroupBuy item) {
		observer.onChanged(item);
	}
}
