/*
 * Serializable record with primitive int ids and counts that default to 0.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class OrderComment implements Serializable {

	private static final long serialVersionUID = -8503121887485756909L;
	public int skuId;
	public int goodsid;
	public String goodsname;
	public String mainimage;
	public int skucount;
	public String valuenames;

}
