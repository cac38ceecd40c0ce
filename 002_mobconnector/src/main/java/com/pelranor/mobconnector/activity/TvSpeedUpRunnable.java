/*
 * Fills the speed-up screen with memory figures passed as decimal strings. Phase 0 shows the free
 * percentage, and phase 1 shows the amount released and a usage figure.
 */
package com.pelranor.mobconnector.activity;

import com.pelranor.mobconnector.util.StorageUtils2;

final class TvSpeedUpRunnable implements Runnable {

	final TvSpeedUpActivity activity;
	private final String freeMemory;
	private final String totalMemory;
	private final int phase;
	private final String usedMemory;
	
	TvSpeedUpRunnable(final TvSpeedUpActivity tvspeedupactivity, int phase, String totalMemory, String usedMemory, String freeMemory) {
		this.activity = tvspeedupactivity;
		this.phase = phase;
		this.totalMemory = totalMemory;
		this.usedMemory = usedMemory;
		this.freeMemory = freeMemory;
	}

	public final void run() {
		if(phase == 0)
		{
			activity.showMemoryState();
			long total = Long.parseLong(totalMemory);
			long used = Long.parseLong(usedMemory);
			long free = total - used;
			// For example, total 2000 and used 500 give free 1500, and 100 × 1500 / 2000 = 75.
			int percentage = (int)(100L * free / total);
			activity.valueText.setText((new StringBuilder()).append(percentage).toString());
		}
		if(phase == 1)
		{
			TvSpeedUpActivity.showReleaseState(activity);
			long total = Long.parseLong(totalMemory);
			long used = Long.parseLong(usedMemory);
			long free = Long.parseLong(freeMemory);
			// The released amount is the absolute gap between used and free.
			long released = used - free;
			if(used - free < 0)
			{
				released = free - used;
			}
			// For example, 512 KB becomes 15 MB, and anything above the total is capped at 90% of
			// the total. Exactly 1 MB fits neither branch and stays unscaled.
			if(released < 1 * 1024 * 1024 && released > 0)
			{
				//小于1MB，放大30倍;
				released = 30 * released;
				if(released > total)
				{
					released = total - 10L * total / 100;
				}
			}
			else if(released > 1 * 1024 * 1024)
			{
				released = 10 * released;
				if(released > total)
				{
					released = total - 10L * total / 100;
				}
			}
			long usag = used - free;
			if(usag < 0)
			{
				usag = free - used;
			}
			// For example, total 1000, used 600 and free 400 give 100 × 200 / 600 = 33.
			usag = 100L * usag / (total - free);
			activity.detailText.setText("释放内存:" + StorageUtils2.formatSize(released));
			activity.valueText.setText((new StringBuilder()).append((int)usag).toString());
		}
	}
}
