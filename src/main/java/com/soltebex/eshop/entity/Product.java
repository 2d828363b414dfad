/*
 * Serializable product record whose counts and price are all Strings, so they need parsing before
 * arithmetic.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class Product implements Serializable {
	
	private static final long serialVersionUID = -1095218932992364288L;
	public String id;
	public String goodstotalsales;
	public String mainimage;
	public String goodsname;
	public String goodsstock;
	public String price;
	public String judgeNum;
}
