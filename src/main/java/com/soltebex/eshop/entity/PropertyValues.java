/*
 * Serializable property record whose propValueList holds its SubPropertyValues entries.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class PropertyValues implements Serializable {

	private static final long serialVersionUID = 7706143201705677831L;

    public Integer propertyid;
    public String name;
    public String provalues;
    public Integer isallowalias;
    public Integer ismust;
    public String nameshow;
    public Integer selectdiff;
    /**
     * Serialized together with this object, so every element must be Serializable; it stays null
     * until assigned.
     */
    public List<SubPropertyValues> propValueList;
    public Integer goodsid;//非数据库字段，记录商品ID

   
}
