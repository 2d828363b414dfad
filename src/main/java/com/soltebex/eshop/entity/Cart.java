/*
 * Serializable cart line with public fields and no logic; every numeric field uses a wrapper type.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class Cart implements Serializable {

	private static final long serialVersionUID = -2121551451869852459L;
	public Integer id;
	public String memid;
	public String shopid;
	public String goodsid;
	public String goodsname;
	public String categoryid1;
	public String categoryid2;
	public String categoryid3;
	public String skuid;
	public String shopcardid;
	public Integer buycount;
	public String mainimage;
	public String attrvaluenames;
	/**
	 * Wrapper types, so a value never set stays null and unboxing it in arithmetic throws
	 * NullPointerException.
	 */
	public Double marketprice;
	public Double total;
	public Double ordertotal;
	public Integer ordertotalcount;
}
