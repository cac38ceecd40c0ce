/*
 * Rebuilds ConnectActivity's device lists from MyJniManager's current TV infos. The phone list is
 * cleared and refilled, while the TV list is merged in place so existing entries keep their slots.
 * Devices of type 1 go to tvFragment and all other types to phoneFragment. tvFragment.updateList
 * redraws at the end.
 */
package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.util.List;

final class TvListUpdateRunnable implements Runnable {
	final ConnectActivity owner;
	private final DeviceInfo2 deviceInfo;
	TvListUpdateRunnable(final ConnectActivity owner, final DeviceInfo2 deviceInfo) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
	}
	@Override
	public final void run() {
		owner.phoneFragment.clearDevices();
		boolean existInfo;
		for (DeviceInfo2 info : (List<DeviceInfo2>) MyJniManager.getInstance().getTvInfos()) {
			if (info.getDeviceType() == 1) {
				existInfo = false;
				// Matches by getDeviceId with ==, and a match is replaced only when stale. For
				// example, a stale entry at index 2 with the same id is overwritten by the fresh
				// info with stale cleared, while a non-stale match keeps the old object.
				for (int i = 0; i < owner.tvFragment.getDevices().size(); i++) {
					if (((DeviceInfo2) owner.tvFragment.getDevices().get(i)).getDeviceId() == info.getDeviceId()) {
						existInfo = true;
						if (((DeviceInfo2) owner.tvFragment.getDevices().get(i)).isStale()) {
							info.setStale(false);
							owner.tvFragment.getDevices().set(i, info);
							// Checked only after a stale replacement: if the passed deviceInfo has
							// the same id as the visible device dialog's device, that dialog is
							// swapped for showInfoDialog(deviceInfo).
							if (deviceInfo != null && owner.deviceDialog != null) {
                                if (owner.deviceDialog.getDeviceInfo() != null) {
                                    if (deviceInfo.getDeviceId() == owner.deviceDialog.getDeviceInfo().getDeviceId()
                                            && owner.deviceDialog.isShowing()) {
                                        owner.deviceDialog.dismiss();
                                        owner.showInfoDialog(deviceInfo);
                                    }
                                }
							}
						}
						break;
					}
				}
				// An id not yet in the TV list is appended with stale cleared.
				if (!existInfo) {
					info.setStale(false);
					owner.tvFragment.getDevices().add(info);
				}
			} else {
				owner.phoneFragment.addDevice(info);
			}
		}
		owner.tvFragment.updateList();
	}
}
