/*
 * Plain serializable record of an address entry whose public String fields are read and written
 * directly; AddressDefaultCompare sorts lists of it by defult.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long serialVersionUID = -1402537837968754778L;
	public String addressId;
    public String memid;
    public String areaId;
    public String areaName;
    public String address;
    public String mobile;
    public String memName;
    public String idcard;
    public String idmainimage;
    public String idsideimage;
    /**
     * AddressDefaultCompare calls compareTo on this value, so it must be non-null wherever such a
     * sort runs.
     */
    public String defult;
    
}
