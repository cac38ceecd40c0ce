package com.pelranor.mobconnector.view;

/**
 * 刷新回调接口
 */
public interface Refreshable {
	/**
	 * 刷新回调
	 */
	public abstract void refresh();
}
