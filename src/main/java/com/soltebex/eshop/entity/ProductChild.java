/*
 * Serializable entry held in ProductGroup.listTwo; flag starts at 0 for each new instance.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ProductChild implements Serializable {
	
	private static final long serialVersionUID = 7039939104378575133L;
	
	public Integer id;
	public String name;
	public int flag = 0;// 0:未选中  1：点中
	
}
