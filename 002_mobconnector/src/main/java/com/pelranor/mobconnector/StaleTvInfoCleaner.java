package com.pelranor.mobconnector;

import com.pelranor.mobconnector.bean.DeviceInfo2;

import java.util.TimerTask;

/**
 * Periodically removes devices that have stopped reporting.
 */
final class StaleTvInfoCleaner extends TimerTask {
	final MyJniManager jniManager;

	StaleTvInfoCleaner(MyJniManager jniManager) {
		this.jniManager = jniManager;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		// Walks backwards so remove(j) does not shift an unvisited entry into the current index.
		for (int j = jniManager.tvInfos.size() - 1; j >= 0; j--) {
			// An entry is removed only if it is neither curTvInfo nor curGame, is not pinned, and
			// was last seen over 20000 ms ago. With the 10 s period, that is 20 to 30 s after its
			// last report.
			if (((MyJniManager.manager.curTvInfo == null) || (MyJniManager.manager.curTvInfo.getDeviceId() != ((DeviceInfo2) jniManager.tvInfos.get(j)).getDeviceId()) || (MyJniManager.manager.curTvInfo.getClientId() != ((DeviceInfo2) jniManager.tvInfos
					.get(j)).getClientId()))
					&& ((MyJniManager.manager.curGame == null) || (MyJniManager.manager.curGame.getDeviceId() != ((DeviceInfo2) jniManager.tvInfos.get(j))
							.getDeviceId()) || (MyJniManager.manager.curGame.getClientId() != ((DeviceInfo2) jniManager.tvInfos.get(j)).getClientId()))
					&& (now - ((DeviceInfo2) jniManager.tvInfos.get(j)).getLastSeen() > 20000L)
					&& (!((DeviceInfo2) jniManager.tvInfos.get(j)).isPinned())) {
				jniManager.tvInfos.remove(j);
				if (MyJniManager.manager.newTvInfoListener != null) {
					// The listener gets null instead of the removed entry.
					MyJniManager.manager.newTvInfoListener.onRemoved(null);
				}
			}
		}
	}
}
