/*
 * Serializable payment option; the one constructor fills every public field, and callers read the
 * fields directly.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

/**
 * 支付方式：flag 为 0 时不可用
 */
public class PayType implements Serializable {

	private static final long serialVersionUID = -6380563617400937217L;
	public String id;
	public String name;
	public String desc;
	public int flag;

	public PayType(String id, String name, String desc, int flag) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.flag = flag;
	}
}
