/*
 * Serializable record of three fee values kept as strings, so each must be parsed before any
 * arithmetic.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class CostStep implements Serializable {

	private static final long serialVersionUID = -95947726593073852L;

	// 首重费用
	public String stepFirst;
	// 人头费
	public String stepPersoon;

	// 续重费用
	public String stepCost;

}
