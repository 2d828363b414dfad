/*
 * Serializable record with public fields and no logic, mixing primitive ints with many
 * String-typed numbers.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class GroupBuyBean implements Serializable {
	private static final long serialVersionUID = -2736407378030975382L;
	public int id;
	public int goodsid;
	public int skuid;
	public String groupordercode;
	public String limitcount;
	public int goodscount;
	public String ordertime;
	public String price;
	public String preprice;
	public String prepay;
	public String sum;
	public String begintime;
	public String endtime;
	public int shopid;
	public String status;
	/**
	 * A primitive long defaulting to 0, while values such as price, sum and limitcount are strings
	 * that need parsing before arithmetic.
	 */
	public long secondTime;
	public String goodsUrl;
	public String goodsname;
	public String ordercount;

}
