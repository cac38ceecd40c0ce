/*
 * Rewinds a finished MediaPlayer to position 0. It never calls start, so playback repeats only if
 * started again.
 */
package com.pelranor.mobconnector.activity;

import android.media.MediaPlayer;

final class LoopPlaybackListener implements MediaPlayer.OnCompletionListener { // Rewind when playback completes
	final CaptureActivity owner;
	LoopPlaybackListener(final CaptureActivity owner) {
		this.owner = owner;
	}
	@Override // OnCompletionListener
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
}
