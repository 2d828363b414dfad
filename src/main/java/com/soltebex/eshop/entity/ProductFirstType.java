/*
 * Serializable top level of a three-level category tree: listTwo holds ProductSecondType entries.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class ProductFirstType implements Serializable {

	private static final long serialVersionUID = -1858523017054290440L;
	public Integer id;
	public String name;
	public List<ProductSecondType> listTwo;
}
