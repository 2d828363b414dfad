/*
 * Serializable record with public fields and no logic, mixing long timestamps and prices with
 * wrapper counts and string times.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class RushBuy implements Serializable {
	private static final long serialVersionUID = -4797851957935653745L;
	
	public String starttime;
    public String endtime;
    /**
     * Primitive longs read 0 when never set, while starttime and endtime are Strings.
     */
    public long currentTimestamp;
    public long waitTimestamp;
    public String brandname;
    public String mainimage;
    public String goodssummary;
    public Integer refreshrushbuyid;
    public Integer robid;
    public Integer goodsid;
    
    public String id;
    public String goodsname;
    public String robimg;
    public String robtitle;
    public Integer count;
    /**
     * price and discountprice are longs, so they hold whole numbers only; a value like 9.5
     * converted into them becomes 9.
     */
    public long price;
    public String limitcount;
    public Integer stock;
    public Integer stockcount;
    public Integer saledcount;
    public Integer totalsales;
    public long discountprice;

}
