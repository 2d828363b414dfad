/*
 * Serializable record whose stepCost list holds GroupStepCost entries; the elements implement
 * Serializable, so the whole object, list included, can be serialized.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;
import java.util.List;

public class GroupBuy implements Serializable {
	private static final long serialVersionUID = -3083198162170714836L;
    public String goodsid;
    public String goodsName;
    public Integer finishPerson;
    public String goodsUrl;
    public String groupimg;
    public String id;
    /**
     * terminalTime and endtimes are primitive longs that read 0 when never set; endtime beside
     * them is a String.
     */
    public long terminalTime;
    public String endtime;
    public long endtimes;
    public String price;
    public String originalCost;  //原价
    /**
     * Java serialization also writes the list elements, so anything stored here must be
     * Serializable; the field stays null until assigned.
     */
    public List<GroupStepCost> stepCost;
    public Integer limitPerson;
    public Integer refreshGroupBuyid;
    public Integer groupcount;
    public Integer gcnt;
    public Integer limitcount;
    public String mainimage;
    public Integer ordercount;
    public String grouptitle;
    public String groupprice;
}
