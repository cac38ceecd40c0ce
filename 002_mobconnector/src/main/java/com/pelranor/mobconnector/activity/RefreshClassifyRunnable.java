package com.pelranor.mobconnector.activity;

/** Refresh list view */
final class RefreshClassifyRunnable implements Runnable {
	final ClassifyList owner;
	RefreshClassifyRunnable(final ClassifyList owner) {
		this.owner = owner;
	}
	@Override // Runnable
	public final void run() {
		// Only ends the list view's load-more state; no data is loaded here.
		owner.onLoad();
	}
}
