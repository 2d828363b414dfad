/*
 * Serializable record of string fields plus a primitive int state, which reads 0 when never set.
 */
package com.soltebex.eshop.entity;

import java.io.Serializable;

public class Logitics implements Serializable {
	private static final long serialVersionUID = -5868794379406020595L;
    public String ftime;
    public String nu;
    public int state;
    public String com;
    public String context;
}
