/*
 * Serializable group whose listTwo holds ProductChild entries; selectflag starts at 0.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class ProductGroup implements Serializable {
	
	private static final long serialVersionUID = 7191219569600163932L;
	
	public Integer id;
	public String name;
	public Integer selectflag = 0;// 0 未选中 1 选中
	public List<ProductChild> listTwo;
}
