/*
 * Stores one group of items: id, name, description, icon, item count, URL and sort order, all set
 * through setters. Only the sort order, id, name and icon can be read back; the description, count
 * and URL have setters alone.
 */
package com.pelranor.mobconnector.bean;

import java.io.Serializable;

public final class ItemGroup implements Serializable {

	private int groupId;
	private String groupName;
	private String groupDesc;
	private String groupIcon;
	private int count;
	private String groupUrl;
	private int sortOrder;

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public void setGroupUrl(String groupUrl) {
		this.groupUrl = groupUrl;
	}

}
