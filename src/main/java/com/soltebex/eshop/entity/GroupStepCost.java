package com.soltebex.eshop.entity;

/**
 * Not Serializable, although GroupBuy holds a list of these; serializing a GroupBuy with a
 * non-empty stepCost list throws NotSerializableException.
 */
public class GroupStepCost{
    public String stepCost;
    public String stepPersoon;
}
