/*
 * Base for screens that react to connection and game callbacks from the MyJniManager singleton.
 * onCreate keeps the screen on and builds five dialogs. onStart registers the activity as four
 * listeners, and onDestroy removes it. Most callbacks are skipped once the activity is finishing
 * and swallow any exception. They call the refreshState and resetState hooks, empty here for
 * subclasses to override, and post a Runnable carrying this activity and the device to the
 * handler. onEvent starts a play activity chosen by event code. showInfoDialog and showGameDialog
 * open a dialog and start a connection thread.
 */
package com.pelranor.mobconnector.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.listener.AddListener;
import com.pelranor.mobconnector.listener.EventListener;
import com.pelranor.mobconnector.listener.PageListener;
import com.pelranor.mobconnector.listener.TaskStateListener;
import com.pelranor.mobconnector.view.ConnectDialog;
import com.pelranor.mobconnector.view.ConnectingDialog;
import com.pelranor.mobconnector.view.DisconnectDialog;
import com.pelranor.mobconnector.view.SwitchToRemoteDialog;
import com.pelranor.mobconnector.view.WaitConnectDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础Activity
 * 
 * 
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements TaskStateListener, AddListener, EventListener, PageListener {

	/**
	 * Set to false in onCreate; nothing in this file sets it to true.
	 */
	public boolean hasStarted;
	/**
	 * All five are created in onCreate and are null before it. infoDialog holds a
	 * ConnectingDialog, progressDialog a DisconnectDialog, gameDialog a ConnectDialog,
	 * connectDialog a WaitConnectDialog and loadingDialog a SwitchToRemoteDialog.
	 */
	public ConnectingDialog infoDialog;
	public DisconnectDialog progressDialog;
	public ConnectDialog gameDialog;
	protected WaitConnectDialog connectDialog;
	protected SwitchToRemoteDialog loadingDialog;
	/**
	 * Built with the activity, before onCreate. Every callback below posts its UI work here.
	 */
	private Handler handler = new BreakHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for every subclass while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.progressDialog = new DisconnectDialog(this);
		this.infoDialog = new ConnectingDialog(this);
		this.gameDialog = new ConnectDialog(this);
		this.connectDialog = new WaitConnectDialog(this);
		this.loadingDialog = new SwitchToRemoteDialog(this);
		this.hasStarted = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered again on every onStart. onStop leaves these registrations in place; removal
		// happens only in onDestroy.
		MyJniManager.getInstance().setmStartGameListener(this);
		MyJniManager.getInstance().setConnectListener(this);
		MyJniManager.getInstance().setGetNewGameListener(this);
		MyJniManager.getInstance().setUseStateListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * refreshState runs first, in the caller's thread, and only then is DisconnectRunnable posted.
	 */
	@Override
	public void onPause2(DeviceInfo2 deviceInfo) {
		if (!isFinishing()) {
			try {
				refreshState();
				handler.post(new DisconnectRunnable(this, deviceInfo));
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and MobclickAgent.onPause below are paired, so each visible
		// period is reported as one session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * A null device does nothing. The connecting view is shown only if the dialog was hidden, but
	 * a new ConnectTvThread starts on every call.
	 */
	public final void showInfoDialog(DeviceInfo2 deviceInfo) {
		if (deviceInfo != null) {
			this.infoDialog.setDevice(deviceInfo);
			if (!this.infoDialog.isShowing()) {
				this.infoDialog.show();
				this.infoDialog.showConnecting();
			}
			new ConnectTvThread(this, deviceInfo).start();
		}
	}

	/**
	 * Works like showInfoDialog, but with the ConnectDialog and a ConnectServerThread. A repeated
	 * call while the dialog is showing keeps the dialog but starts another thread.
	 */
	public final void showGameDialog(DeviceInfo2 deviceInfo) {
		if (deviceInfo != null) {
			this.gameDialog.setGameInfo(deviceInfo);
			if (!this.gameDialog.isShowing()) {
				this.gameDialog.show();
				this.gameDialog.showConnecting();
			}
			new ConnectServerThread(this, deviceInfo).start();
		}
	}

	@Override
	public final void onWaiting(DeviceInfo2 deviceInfo) {
		// Here ConnectSuccessRunnable is posted first, and then onGameReady and refreshState run
		// directly. The method is final, so subclasses change its behaviour only through those
		// hooks.
		if (!isFinishing()) {
			try {
				handler.post(new ConnectSuccessRunnable(this, deviceInfo));
				onGameReady();
				refreshState();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Empty hook called from onWaiting.
	 */
	public void onGameReady() {
	}

	@Override
	public void onResume2(DeviceInfo2 deviceInfo) {
		// Calls no hook, and only posts PlayMouseRunnable.
		if (!isFinishing()) {
			try {
				handler.post(new PlayMouseRunnable(this, deviceInfo));
			} catch (Exception e) {
			}
		}

	}

	@Override
	public final void onStart2(DeviceInfo2 deviceInfo) {
		// resetState runs before refreshState, so a subclass can clear its state and then redraw
		// from it.
		if (!isFinishing()) {
			try {
				handler.post(new ConnectResultRunnable(this, deviceInfo));
				resetState();
				refreshState();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 玩儿游戏响应的消息 case 1: case 2: case 3: case 4:
	 */
	@Override
	public final void onEvent(int event, String packName, int gameLevel) {
		// Event 1 acts only when gameLevel is 1, and passes packName as "pkg". Events 2 to 4 pass
		// it as "gameid", and 2 also passes gameLevel as "gameparam". Any other event is ignored,
		// and so is each event on the play screen it would open.
		if (!isFinishing()) {

			if (event == 1) {
				try {
					if (gameLevel == 1) {
						if (!(this instanceof PlayMouseActivity)) {
							Bundle b = new Bundle();
							b.putString("pkg", packName);
							Intent intent = new Intent();
							intent.setClass(this, PlayMouseActivity.class);
							intent.putExtras(b);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
				}
			}
				else if (event == 3 && !(this instanceof PlayJieJiActivity)) {
					try {
						android.content.Intent i = new Intent(this, PlayJieJiActivity.class);
						// String.valueOf turns a null packName into the text "null" instead of a
						// missing extra.
						i.putExtra("gameid", String.valueOf(packName));
						startActivity(i);
					} catch (Exception e) {
					}
				}

				else if (event == 2 && !(this instanceof PlayRedWhiteActivity)) {
					try {
						android.content.Intent i = new Intent(this, PlayRedWhiteActivity.class);
						// gameLevel goes in as text, so for example 5 becomes "5".
						i.putExtra("gameparam", String.valueOf(gameLevel));
						i.putExtra("gameid", String.valueOf(packName));
						startActivity(i);
					} catch (Exception e) {
					}
				}

				else if (event == 4 && !(this instanceof PlayPSPActivity)) {
					try {
						android.content.Intent i = new Intent(this, PlayPSPActivity.class);
						i.putExtra("gameid", String.valueOf(packName));
						startActivity(i);
					} catch (Exception e) {
					}
				}

			}
	}

	/**
	 * Empty hooks. They run in the caller's thread from the callbacks, not through the handler.
	 */
	public void refreshState() {

	}

	public void resetState() {

	}

	@Override
	public void onPageSelected(int pageIndex) {
		// Unlike the other callbacks, this posts even while the activity is finishing and has no
		// try block.
		handler.post(new RootCheckRunnable(this, pageIndex));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also drops what a subclass registered as this, such as TvSpeedUpActivity's memory reports.
		MyJniManager.getInstance().removeListener(this);
	}

	@Override
	public void onAdded(DeviceInfo2 deviceInfo) {
		if (!isFinishing()) {
			try {
				refreshState();
				handler.post(new UpdateInfoRunnable(this, deviceInfo));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onFailure(DeviceInfo2 deviceInfo) {
		if (!isFinishing()) {
			try {
				refreshState();
				handler.post(new ShowPanelRunnable(this, deviceInfo));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onSuccess(DeviceInfo2 deviceInfo) {
		if (!isFinishing()) {
			try {
				refreshState();
				handler.post(new ShowInfoRunnable(this, deviceInfo));
			} catch (Exception e) {
			}
		}
	}
	
}
