/*
 * Serializable record in which every field is a String, so values such as price, cnt and
 * saledcount need parsing before arithmetic.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ZhuanTi implements Serializable {
	private static final long serialVersionUID = 2200304820851884283L;
	public String goodsid;
	public String goodsflg;
	public String endtime;
	public String starttime;
	public String goodsshowname;
	public String goodssummary;
	public String specialurl;
	public String flag;
	public String cnt;
	public String saledcount;
	public String speciallabel;
	public String id;
	public String price;
	public String goodslabel;
	public String specialname;
	public String bewrite;
	public String brandname;
	public String mainimage;
	public String ordercount;
	/**
	 * ZhuanTiDetail declares the same fields, and a change here does not carry over to it.
	 */
	public String colorcode;
	
}
