/*
 * Serializable record of one order whose items list holds SubReturnGoods entries.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class ReturnGoods implements Serializable {
	private static final long serialVersionUID = 834369887137423250L;
	
	public String orderid;
	public String ordercode;
	public String ordertime;
	public List<SubReturnGoods> items;
	
}
