/*
 * A listener interface whose single method receives one GroupBuy item.
 */
package com.soltebex.eshop.cutdown;

import com.soltebex.eshop.entity.GroupBuy;

/**
 * 倒计时回调
 *
 */
public interface GroupBuyCountDownObserver {
    void onChanged(GroupBuy data);
}
