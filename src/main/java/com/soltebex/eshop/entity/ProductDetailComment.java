/*
 * Serializable comment record with the same fields as Comment except goodsname and mainimage.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ProductDetailComment implements Serializable {
	
	private static final long serialVersionUID = 400781803664347116L;
	/**
	 * Integer wrappers, so a field never set stays null where Comment's int fields would read 0.
	 */
	public Integer id;
	public Integer memid;
	public String memberimage;
	public String cellphone;
	public Integer goodsid;
	public Integer skuid;
	public String content;
	public String showCreatetime;
	public Integer score;
	
	public String avgScore;
	
}
