/*
 * Serializable result record whose goodsList holds OrderConfirmGoods entries; its Integer fields
 * stay null when never set.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class OrderConfirm implements Serializable {
	
	private static final long serialVersionUID = -7798354990456641851L;
	
	public List<OrderConfirmGoods> goodsList;
    public String result;
    public Integer isuse;
    public Integer limit;
    /**
     * An Integer here, so it cannot hold a fractional amount, unlike the double totals in
     * OrderConfirmGoods.
     */
    public Integer ordertotal;
    public String myintegral;
    public Integer goodsstatus;
    public Integer integral;
    public Integer robid;
    public Integer groupid;

   
}
