/*
 * Serializable line item; Order.items holds a list of these.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class Goods implements Serializable {
	private static final long serialVersionUID = 7655515109764057062L;
    public String goodsid;

    public String goodsname;

    public String mainimage;
    
    public String valuenames;
    
    public String buycount;
    
    public String rateString;

    public String orderItemid;

    public String judgestatus;
    
    /**
     * total and discountprice are primitive doubles defaulting to 0.0, while buycount is a String
     * that must be parsed before arithmetic.
     */
    public double total;

    public double discountprice;
    
    public String skuid;
    public String skucode;
}
