/*
 * Serializable banner record in which every field, sort included, is a String; ordering by sort as
 * text would put "10" before "2".
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class HomeBanner implements Serializable {
	private static final long serialVersionUID = 301582801664341838L;
	public String id;
	public String type;
	public String linktype;
	public String goodsname;
	public String goodsid;
	public String path;
	public String sort;
	public String shelfflag;
	public String delflg;
	public String name;
}
