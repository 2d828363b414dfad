/*
 * Serializable entry held in ReturnGoods.items.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class SubReturnGoods implements Serializable {
	private static final long serialVersionUID = 834369887137423250L;
	
	public int id;
	public int orderid;
	public int goodsid;
	public int firstsortid;
	public int secondsortid;
	public int thirdsortid;
	public String skucode;
	public int skuid;
	public int buycount;
	/**
	 * discountprice is a String, so it must be parsed before arithmetic.
	 */
	public String discountprice;
	public String  total;//单商品总价
	/**
	 * An int, unlike the String total above, so any fraction of the order total is lost and the
	 * two need different conversions.
	 */
	public int alltotal;//订单总价
	public String valuenames;
	public int allcount;
	public String refundbatchno;//退款批次号
	public String refundtime;//退款时间
	public String mainimage;//图片地址
	public String goodsname;//商品名称
	public String attrvaluenames;//商品首页显示属性
	public String ordercode;
	public String ordertime;
	public String applytime;
	public int judgestatus;
	public String desc;//退货理由
	public int provincecode;
	public int citycode;
	public String shopid;
	public String name;
	public String path;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	public int status;//退款状态



}
