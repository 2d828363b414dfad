/*
 * Serializable record of string fields, with daySell kept as text, so it needs parsing before any
 * numeric use.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class HotSale implements Serializable {
	private static final long serialVersionUID = -612007091058249701L;
    public String goodsId;
    public String goodslabel;
    public String goodsname;
    public String goodsshowname;
    public String picUrl;
    public String daySell;
}
