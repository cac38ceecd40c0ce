/*
 * Thread subclass that only keeps the Context it was given and overrides no run, so starting it
 * returns at once.
 */
package com.pelranor.mobconnector;

import android.content.Context;

/**
 * Started once by PelranorManager. Nothing in the app talks to a local server, so it has no work.
 */
final class LocalServerThread extends Thread {
	final Context context;

	LocalServerThread(Context context) {
		this.context = context;
	}
}
