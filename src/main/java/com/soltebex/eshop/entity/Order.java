/*
 * Serializable order record whose items list holds Goods entries.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private static final long serialVersionUID = 7655515109764057062L;
	public String ordercode;
	public String orderid;
	/**
	 * total is a primitive double and judgestatus a primitive int, so both read 0 when unset,
	 * while Goods.judgestatus is a String.
	 */
	public double total;
	public String buycount;
	public String gift;
	public String orderstate;
	public String ordertime;
	public int judgestatus;
	public List<Goods> items;
	
}
