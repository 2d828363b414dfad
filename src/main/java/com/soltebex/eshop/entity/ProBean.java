/*
 * Serializable id and name pair, both held as strings.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class ProBean implements Serializable {
	
	private static final long serialVersionUID = 5431301148001483416L;
	
	public String id;
	public String name;
}
