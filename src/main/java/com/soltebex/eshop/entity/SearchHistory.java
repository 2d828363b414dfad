/*
 * Serializable id and name pair.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class SearchHistory implements Serializable {


	private static final long serialVersionUID = -7350990981103306662L;
	public Integer id;
    public String name;
}
