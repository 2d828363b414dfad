/*
 * Delivers each RushBuy tick to every registered RushBuyCountDownObserver by calling its
 * onChanged.
 */
package com.soltebex.eshop.cutdown;

import com.soltebex.eshop.entity.RushBuy;

public class RushBuyCountDownObservable extends CountDownObservable<RushBuyCountDownObserver, RushBuy> {

	@Override
	protected void onChanged(RushBuyCountDownObserver observer, RushBuy item) {
		observer.onChanged(item);
	}
}
