/*
 * Serializable record with the same String fields as ZhuanTi, so any numeric value such as price
 * or saledcount needs parsing before arithmetic.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ZhuanTiDetail implements Serializable {
	/**
	 * A distinct id from ZhuanTi's, so instances of the two classes cannot be deserialized as each
	 * other even though their fields match.
	 */
	private static final long serialVersionUID = -3625422068518344206L;
	public String goodsid;
	public String goodsflg;
	public String endtime;
	public String starttime;
	public String goodsshowname;
	public String goodssummary;  //商品描述
	public String specialurl;
	public String flag;
	public String cnt;
	public String saledcount;   //销量
	public String speciallabel;
	public String id;
	public String price;  //商品价格
	public String goodslabel;
	public String specialname;
	public String bewrite;
	public String brandname;   //品牌名字
	public String mainimage;
	public String ordercount;
	public String colorcode;//背景色
	
	
}
