package com.soltebex.eshop.entity;

import java.io.Serializable;

/**
 * Serializable, as GroupBuy holds a list of these.
 */
public class GroupStepCost implements Serializable {
    public String stepCost;
    public String stepPersoon;
}
