/*
 * Serializable record of an order number, total and goods status.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class AlipayData implements Serializable {
	private static final long serialVersionUID = 8352889535282859871L;
	public String orderNumber;
	/**
	 * A primitive double, so it reads 0.0 when never set, while goodsstatus stays null.
	 */
	public double ordertotal;
	public Integer goodsstatus;
}
