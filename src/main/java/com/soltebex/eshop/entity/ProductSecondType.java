/*
 * Serializable middle level of the category tree under ProductFirstType, whose listThird holds
 * ProductThirdType entries.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class ProductSecondType implements Serializable {

    private static final long serialVersionUID = 7591568395197077081L;

    public Integer id;
	public String name;
	public List<ProductThirdType> listThird;
}
