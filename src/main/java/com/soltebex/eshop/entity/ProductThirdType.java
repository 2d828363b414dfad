/*
 * Serializable leaf of the category tree, held in ProductSecondType.listThird.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ProductThirdType implements Serializable {
	
	public static final long serialVersionUID = -4840617895289907017L;
	public Integer id;
	public String name;
	public String path;
	
}
