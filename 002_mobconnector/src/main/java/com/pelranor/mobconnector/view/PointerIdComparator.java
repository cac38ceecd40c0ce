/*
 * Orders Pointer objects by ascending id, for sorting touch pointers before they are sent.
 */
package com.pelranor.mobconnector.view;

import com.pelranor.mobconnector.bean.Pointer;

import java.util.Comparator;

final class PointerIdComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Pointer o1 = (Pointer) lhs;
		Pointer o2 = (Pointer) rhs;
		return o1.getId() - o2.getId();
	}

}
