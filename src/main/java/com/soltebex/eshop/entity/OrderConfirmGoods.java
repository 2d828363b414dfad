/*
 * Serializable entry held in OrderConfirm.goodsList.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class OrderConfirmGoods implements Serializable {

	private static final long serialVersionUID = -6126008809052250869L;

	public Integer skuid;
	public Integer goodsid;
	public Integer memid;
	public String goodsname;
	public Integer shopid;
	public Integer categoryid1;
	public Integer categoryid2;
	public Integer categoryid3;
	public Integer buycount;
	/**
	 * marketprice and total are primitive doubles defaulting to 0.0, whereas the Integer fields
	 * above stay null when unset.
	 */
	public double marketprice;
	public double total;
	public String mainimage;
	public String attrvaluenames;
    

}
