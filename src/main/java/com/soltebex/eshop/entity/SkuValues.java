/*
 * Serializable record with public fields whose marketprice is a String while stock and totalsales
 * are Integers that stay null when unset.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class SkuValues implements Serializable {
	private static final long serialVersionUID = -6329481892001402638L;
    public Integer id;
    public Integer goodsid;
    public String skucode;
    public String valuenames;
    public String marketprice;
    public Integer stock;
    public Integer stockwarn;
    public String attrvaluenames;
    public String attrids;
    public Integer totalsales;
}
