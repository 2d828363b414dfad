/*
 * Serializable favourite entry in which every field is a String, sellprice included, so a price
 * must be parsed before arithmetic.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class Favourite implements Serializable {
	private static final long serialVersionUID = -4951861527613216423L;
	public String goodsId;
    public String collectId;
    public String goodsname;
    public String goodssummary;
    public String mainimage;
    public String sellprice;
}
