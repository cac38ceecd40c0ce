/*
 * Orders Pointer objects by ascending id, using the sign of the id difference; sendPointers uses
 * it to sort the tracked pointers before each frame.
 */
package com.pelranor.mobconnector.fragment;

import com.pelranor.mobconnector.bean.Pointer;

import java.util.Comparator;

final class PointerIdComparator implements Comparator {

	final TouchControlFragment owner;

	PointerIdComparator(TouchControlFragment touchcontrolfragment) {
		super();
		owner = touchcontrolfragment;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Pointer pointer = (Pointer) o1;
		Pointer pointer1 = (Pointer) o2;
		return pointer.getId() - pointer1.getId();
	}
}
