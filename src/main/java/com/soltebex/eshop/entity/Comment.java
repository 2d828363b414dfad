/*
 * Serializable comment record carrying the same fields as ProductDetailComment plus goodsname and
 * mainimage.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 400781803664347116L;
	/**
	 * The int fields here default to 0 when never set, whereas ProductDetailComment uses Integer
	 * and leaves them null.
	 */
	public int id;
	public int memid;
	public String memberimage;
	public String cellphone;
	public int goodsid;
	public int skuid;
	public String content;
	public String showCreatetime;
	public int score;
	public String goodsname;
	public String mainimage;
	public String avgScore;
}
