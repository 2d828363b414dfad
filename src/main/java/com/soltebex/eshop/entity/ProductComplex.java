/*
 * Serializable name and flag pair, set only through its constructor since no no-argument
 * constructor exists.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ProductComplex implements Serializable {
	

	private static final long serialVersionUID = 7090391680642177997L;
	public String complexName;
	/**
	 * As the comment beside it says, 0 marks this entry as picked, the reverse of what
	 * ProductChild.flag uses 0 for.
	 */
	public int flag;// 0：点中  1:未点中
	public ProductComplex(String complexName, int flag) {
		super();
		this.complexName = complexName;
		this.flag = flag;
	}
}
