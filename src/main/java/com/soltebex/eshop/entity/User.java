/*
 * Serializable session data kept in public fields; this class neither checks nor updates them.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

/**
 * 登录用户：登录回答里的 id、token、cellphone；carsNum 为购物车商品数。未登录时 token 为 null。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 3519431760531524581L;
	public String id;
	public String token;
	public String cellphone;
	public int carsNum;
}
