/*
 * Serializable entry held in PropertyValues.propValueList.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class SubPropertyValues implements Serializable {
	/**
	 * Equal to PropertyValues' id, which is allowed because each class checks its own id only.
	 */
	private static final long serialVersionUID = 7706143201705677831L;
    public Integer id;
    public Integer propertyid;
    public String attrid;
    public String value;
    public Integer sort;
    public String pictureid;
    public Integer viewdiff;
    public Integer flag;
}
