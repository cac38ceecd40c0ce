/*
 * Orders ItemGroup entries by ascending getSortOrder; SearchResultCallback uses it to sort the
 * accumulated game-type list.
 */
package com.pelranor.mobconnector.fragment;

import com.pelranor.mobconnector.bean.ItemGroup;

import java.util.Comparator;

/** 按排序值升序排列 */
final class DeviceSortComparator implements Comparator {
    final SearchResultCallback owner;

    DeviceSortComparator(SearchResultCallback callback) {
        this.owner = callback;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        ItemGroup group1 = (ItemGroup) o1;
        ItemGroup group2 = (ItemGroup) o2;
        // Difference of the two orders: 3 against 7 gives -4, so 3 sorts first.
        return group1.getSortOrder() - group2.getSortOrder();
    }
}
