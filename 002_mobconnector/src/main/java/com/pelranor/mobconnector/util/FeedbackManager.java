/*
 * Gives user feedback by playing a capture sound and a short vibration through one shared
 * instance. init() must run first with an activity: it stores the activity and its vibrator, and
 * later calls do nothing until release() clears the flag. playSound() builds and configures the
 * media player on its first call after init or release, and each call then starts it. vibrate()
 * does nothing until init() has supplied an activity and a vibrator.
 */
package com.pelranor.mobconnector.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.pelranor.mobconnector.R;

import java.io.IOException;

/**
 * 管理反馈消息
 */
public final class FeedbackManager {

	/** 管理一次 */
	private boolean initialized;

	/** 震动 */
	private Vibrator vibrator;

	/** 声音 */
	private MediaPlayer mediaPlayer;

	private FeedbackManager() {
	}

	private static FeedbackManager instance;

	private boolean soundPrepared;

	private Activity activity;

	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static FeedbackManager getInstance() {
		if (instance == null) {
			instance = new FeedbackManager();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Activity activity) {
		// Only the first call after construction or release() takes effect, so a different
		// activity passed later is ignored.
		if (!initialized) {
			this.activity = activity;
			this.vibrator = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
			initialized = true;
		}
	}

	/**
	 * 回收
	 */
	public void release() {
		// Clearing the flags lets the next init() take a new activity and vibrator, and the next
		// playSound() build a new player.
		initialized = false;
		soundPrepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 播放声音
	 */
	public void playSound() {
		// Setup runs once per cycle: soundPrepared stays true until release(), so later calls go
		// straight to start().
		if (!soundPrepared && activity != null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			AudioManager audioService = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = MediaPlayer.create(activity, R.raw.capture);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The music stream is raised to its maximum, while the player itself plays at 0.1 of
			// that level on each channel.
			int volume = audioService
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioService.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			mediaPlayer.setVolume(0.1f, 0.1f);
			soundPrepared = true;
			if (activity != null && mediaPlayer != null) {
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Starts whenever a player exists, including calls that skipped setup.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * 震动
	 */
	public void vibrate() {
		if (activity != null && vibrator != null) {
			long[] pattern = { 5L, 50L }; // 停止 开启
			// The pattern waits 5 ms and then vibrates for 50 ms; -1 plays it once without
			// repeating.
			vibrator.vibrate(pattern, -1);
		}
	}

}
