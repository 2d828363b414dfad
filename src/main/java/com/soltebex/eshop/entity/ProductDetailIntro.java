/*
 * Serializable holder of a single productimg string.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ProductDetailIntro implements Serializable{
	
	private static final long serialVersionUID = -4440674194893970463L;
	
	public String productimg;//图片

	/**
	 * The only constructor, so no instance exists without a productimg argument; a null value is
	 * stored as is.
	 */
	public ProductDetailIntro(String productimg) {
		super();
		this.productimg = productimg;
	}
}
