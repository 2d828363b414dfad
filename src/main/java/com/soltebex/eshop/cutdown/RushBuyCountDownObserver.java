/*
 * A listener interface whose single method receives one RushBuy item.
 */
package com.soltebex.eshop.cutdown;

import com.soltebex.eshop.entity.RushBuy;

/**
 * 倒计时回调
 *
 */
public interface RushBuyCountDownObserver {
    void onChanged(RushBuy data);
}
