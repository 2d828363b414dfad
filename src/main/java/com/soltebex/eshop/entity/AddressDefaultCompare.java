/*
 * Orders Address objects by their defult strings, largest first.
 */
package com.soltebex.eshop.entity;

import java.util.Comparator;

public class AddressDefaultCompare implements Comparator<Address> {

	@Override
	public int compare(Address lhs, Address rhs) {
		 // The arguments are swapped to reverse natural order, so an entry with "1" sorts ahead of
		 // "0"; a null defult throws NullPointerException.
		 return rhs.defult.compareTo(lhs.defult);
	}

}
