/*
 * Runs a phone-side controller screen for a game on a connected device, using the connection
 * record that MyJniManager holds. onCreate reads the saved mode preference and shows either the
 * traditional or the remote control fragment. A three-part tab swaps between that fragment and a
 * touch-control settings fragment, and a menu popup stores the sound, vibration and volume
 * choices. Every touch goes through dispatchTouchEvent to whichever fragment currentFragment
 * points at, and accelerometer readings are forwarded while the sensor is registered. The back
 * key, pressed twice, sends an exit to the device and ends the screen. onStop writes the visible
 * mode back to the same preference.
 */
package com.pelranor.mobconnector.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.fragment.RemoteFragment;
import com.pelranor.mobconnector.fragment.TouchControlFragment;
import com.pelranor.mobconnector.fragment.TraditionalFragment;
import com.pelranor.mobconnector.listener.CompleteListener;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.tvdownloader.download.FileUtils;
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.SettingsPrefs;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;
import com.pelranor.mobconnector.view.GameDownloadDialog;
import com.pelranor.mobconnector.view.HelpDialog;
import com.pelranor.mobconnector.view.MultiTouchDialog;
import com.solratra.baselib.download.DownloadManager;
import com.solratra.baselib.utils.StorageUtils;

import java.io.File;
import com.solratra.baselib.utils.StringUtils;

/**
 * Also acts as the click listener for every tab and bottom control, the sensor listener for the
 * accelerometer, and the CompleteListener registered with MyJniManager for game exit.
 */
public class PlayMouseActivity extends BaseActivity implements SensorEventListener,
		View.OnClickListener, CompleteListener {

	/**
	 * Found by id in onCreate. This and the other view fields are null until onCreate gets past
	 * its connection-info check.
	 */
	RelativeLayout rootLayout;

	/**
	 * Game description used by the settings panel, the exit dialog and the download. The shown
	 * methods read it but do not assign it.
	 */
	GameInfo game;
	private String gamePkg;
	ImageView background;
	private TextView headerText;
	private TextView traditionalModeTab;
	private TextView newModeTab;
	private TextView tabFirst;
	private TextView tabRight;
	private TextView tabLeft;
	private TextView menuButton;

	private ImageButton touchModeButton;
	private ImageView touchLeftIcon;
	private TextView touchLeftLabel;
	private ImageView touchMiddleIcon;
	private ImageView touchMiddleLabel;
	private TextView touchRightLabel;
	private ImageView touchRightIcon;
	private TextView helpText;
	private ImageView extraIcon;
	private DrawableCenterTextView extraText;

	private FrameLayout contentContainer;

	private Fragment currentFragment; // 当前的加载的fragment
	private FragmentManager fragmentManager;

	/**
	 * The three fragments are built once in onCreate and reused. switchFragment hides and shows
	 * them rather than replacing them, so each keeps its state across switches.
	 */
	private TraditionalFragment traditionalFragmentView;
	private RemoteFragment newModeFragmentView;
	TouchControlFragment settingsFragment;

	/**
	 * Records which of the two control modes was last shown. The tabs toggle on it, and closing
	 * the settings panel returns to it.
	 */
	private boolean isNewMode;

	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * True while this activity is registered for accelerometer events. It is set by
	 * showTouchControls and cleared by the mode_5 toggle.
	 */
	private boolean sensorActive;
	private HelpDialog helpDialog;
	private GameDownloadDialog exitDialog;
	LoadingDialog menuDialog;

	String cachePath;
	boolean sdkMode;

	MultiTouchDialog touchOverlay;

	/**
	 * Does nothing when newFragment is already current. Otherwise currentFragment is updated
	 * first, and dispatchTouchEvent then routes to the new fragment at once. The fragment is added
	 * to mobile_page_content on its first use and only shown after that, while oldFragment is
	 * hidden but stays attached. Callers pass currentFragment as oldFragment.
	 */
	private void switchFragment(Fragment oldFragment, Fragment newFragment) {
		if (this.currentFragment != newFragment) {
			this.currentFragment = newFragment;
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			if (!newFragment.isAdded()) { // 先判断是否被add过
				transaction.hide(oldFragment).add(R.id.mobile_page_content, newFragment).commit();
			} else {
				transaction.hide(oldFragment).show(newFragment).commit();
			}
		}
	}

	/**
	 * True while the settings fragment is shown through the three-part tab. It decides whether the
	 * next tab click opens or closes the panel.
	 */
	private boolean panelOpen;
	private float screenDensity;

	/**
	 * Set in onCreate from ScreenUtil and passed, together with screenDensity, to every ViewScaler
	 * call on the main layout.
	 */
	private float scaleX;

	private final int stateIdle = 1;
	private final int stateConnecting = 2;
	private final int stateConnected = 3;
	private final int stateSending = 4;
	private final int stateError = 5;

	/**
	 * soundEnabled and vibrateEnabled mirror the popup's selection. They are read by the toggle
	 * cases in onClick before being flipped.
	 */
	private boolean soundEnabled;
	private boolean vibrateEnabled;
	PopupWindow menuPopup;
	/**
	 * These popup items are only assigned when the menu popup is first built, so the select
	 * methods that touch them need the popup to exist.
	 */
	private TextView soundOnItem;
	private TextView soundOffItem;
	private TextView vibrateOnItem;
	private TextView vibrateOffItem;
	private TextView volumeDownItem;
	private TextView volumeUpItem;
	DeviceInfo2 connectionInfo;
	DownloadManager2 downloadManager;
	private PlayMouseDownloadListener downloadListener;
	/**
	 * Runnables posted by onResume2 and onDone go through this handler, and the loading dialog and
	 * download path also use it.
	 */
	Handler uiHandler = new PlayMouseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_play_mouse);
		Intent intent = getIntent();
		// The package comes from the "pkg" extra and is later sent as the "gamepkg" request
		// parameter.
		gamePkg = intent.getExtras().getString("pkg");
		sdkMode = intent.getBooleanExtra("sdk", false);
		// The "sdk" extra decides which MyJniManager record drives this screen: getCurGame when
		// true, getCurInfo otherwise.
		if (sdkMode) {
			this.connectionInfo = MyJniManager.getInstance().getCurGame();
		} else {
			this.connectionInfo = MyJniManager.getInstance().getCurInfo();
		}
		// finish() does not end onCreate; without connection info it returns here at once.
		if (this.connectionInfo == null) {
			Toast.makeText(this, "连接异常,检查连接后再试一次", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		rootLayout = (RelativeLayout) this.findViewById(R.id.mp_root_layout);
		background = (ImageView) this.findViewById(R.id.mobile_page_image);
		headerText = (TextView) this.findViewById(R.id.header_text);
		traditionalModeTab = (TextView) this.findViewById(R.id.traditional_mode_tab);
		newModeTab = (TextView) this.findViewById(R.id.new_mode_tab);
		tabFirst = (TextView) this.findViewById(R.id.mode_switch_first_part);
		tabRight = (TextView) this.findViewById(R.id.mode_switch_second_part);
		tabLeft = (TextView) this.findViewById(R.id.mode_switch_third_part);
		menuButton = (TextView) this.findViewById(R.id.menu_tab);
		contentContainer = (FrameLayout) this.findViewById(R.id.mobile_page_content);
		touchModeButton = (ImageButton) this.findViewById(R.id.mode_5);
		touchLeftIcon = (ImageView) this.findViewById(R.id.mode_5_icon_left);
		touchRightIcon = (ImageView) this.findViewById(R.id.mode_5_icon_right);
		touchLeftLabel = (TextView) this.findViewById(R.id.mode_5_text_left);
		touchMiddleIcon = (ImageView) this.findViewById(R.id.mode_5_icon_middle);
		touchMiddleLabel = (ImageView) this.findViewById(R.id.mode_5_text_middle);
		touchRightLabel = (TextView) this.findViewById(R.id.mode_5_text_right);
		helpText = (TextView) this.findViewById(R.id.help);
		extraIcon = (ImageView) this.findViewById(R.id.extra_icon);
		extraText = (DrawableCenterTextView) this.findViewById(R.id.extra_text);
		// The support FragmentManager is needed because the fragments are support-library
		// fragments.
		fragmentManager = this.getSupportFragmentManager();
		traditionalFragmentView = new TraditionalFragment();
		newModeFragmentView = new RemoteFragment();
		settingsFragment = new TouchControlFragment();
		traditionalFragmentView.setDeviceInfo(this.connectionInfo);
		newModeFragmentView.setDeviceInfo(this.connectionInfo);
		// 记录游戏切换的方式,是新的还是旧的
		SharedPreferences habitSp = this.getSharedPreferences("habitmode", MODE_PRIVATE);
		boolean habitMode = habitSp.getBoolean("mode", true);
		if (habitMode) {//true 点击的是traditional mode
			Log.d("playMouse", "traditional mode");
			showTraditionalMode();
			if (traditionalFragmentView == null) {
				traditionalFragmentView = new TraditionalFragment();
			}
			// replace is used here, not switchFragment, because no fragment is current yet.
			// currentFragment is set right after so that later switches hide the right one.
			fragmentManager.beginTransaction()
					.replace(R.id.mobile_page_content, traditionalFragmentView).commit();
			this.currentFragment = traditionalFragmentView;
		} else {
			Log.d("playMouse", "opnew mode");
			showNewMode();
			// 添加到fragment
			if (newModeFragmentView == null) {
				newModeFragmentView = new RemoteFragment();
			}
			fragmentManager.beginTransaction()
					.replace(R.id.mobile_page_content, newModeFragmentView).commit();
			this.currentFragment = newModeFragmentView;
		}
		// Every listed view shares this activity's onClick, which tells them apart by view id.
		traditionalModeTab.setOnClickListener(this);
		newModeTab.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		tabLeft.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		touchModeButton.setOnClickListener(this);
		helpText.setOnClickListener(this);
		// 底部按键的点击事件
		touchLeftIcon.setOnClickListener(this);
		touchMiddleIcon.setOnClickListener(this);
		touchRightIcon.setOnClickListener(this);
		touchMiddleLabel.setOnClickListener(this);
		touchLeftLabel.setOnClickListener(this);
		touchRightLabel.setOnClickListener(this);
		// extraText gets its own touch listener instead of a click listener, so it can react to
		// raw touch events.
		extraText.setOnTouchListener(new PlayMouseTouchListener(this));

		// The two factors are computed once and applied to each top, bottom and extra control. The
		// content container only has its height scaled.
		scaleX = ScreenUtil.getWidthByDesignHeight(this);
		screenDensity = ScreenUtil.getHeightByDesignWidth(this);
		ViewScaler.scaleLayout(headerText, scaleX, screenDensity);
		ViewScaler.scaleLayout(traditionalModeTab, scaleX, screenDensity);// 切换模式的文本
		ViewScaler.scaleLayout(newModeTab, scaleX, screenDensity);
		ViewScaler.scaleLayout(tabFirst, scaleX, screenDensity);
		ViewScaler.scaleLayout(tabRight, scaleX, screenDensity);
		ViewScaler.scaleLayout(tabLeft, scaleX, screenDensity);
		ViewScaler.scaleLayout(menuButton, scaleX, screenDensity);
		ViewScaler.scaleHeight(contentContainer, screenDensity);
		ViewScaler.scaleLayout(touchModeButton, scaleX, screenDensity);
		ViewScaler.scaleLayout(touchLeftIcon, scaleX, screenDensity);
		ViewScaler.scaleLayout(touchRightIcon, scaleX, screenDensity);
		ViewScaler.scaleLayout(touchLeftLabel, scaleX, screenDensity);
		ViewScaler.scaleLayout(touchMiddleIcon, scaleX, screenDensity);
		ViewScaler.scaleLayout(touchMiddleLabel, scaleX, screenDensity);
		ViewScaler.scaleLayout(touchRightLabel, scaleX, screenDensity);
		ViewScaler.scaleLayout(helpText, scaleX, screenDensity);
		ViewScaler.scaleLayout(extraIcon, scaleX, screenDensity);
		ViewScaler.scaleLayout(extraText, scaleX, screenDensity);
		sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without an accelerometer. onClick checks for
		// that before enabling the gravity controls, and onDestroy checks it before unregistering.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The loading dialog is shown before the game-info request goes out, so it is already
		// visible when the response arrives.
		showMenuDialog();
		requestGameInfo();
		MyJniManager.getInstance().setExitGameListener(this);
		sensorActive = false;
		panelOpen = false;
	}

	/**
	 * The dialog is created once, with this activity as both context and listener and with
	 * uiHandler. Later calls only show it again in its loading state.
	 */
	final void showMenuDialog() {
		if (this.menuDialog == null) {
			this.menuDialog = new LoadingDialog(this, this, uiHandler);
		}
		this.menuDialog.showLoading();
		this.menuDialog.show();
	}

	/**
	 * Posts the game package to the URL that SwitchInfo provides. PlayMouseDataListener receives
	 * the result.
	 */
	final void requestGameInfo() {
		RequestParams params = RequestFactory.getInstance().createParams();
		params.put("gamepkg", gamePkg);
		HttpClient.request(SwitchInfo.getInstance().getGameInfoUrl(), params, new PlayMouseDataListener(this));
	}

	/**
	 * The listener is attached before the download starts so early progress callbacks are not
	 * lost. A missing SD card shows a toast and the loading dialog's error; the second check still
	 * skips the download.
	 */
	final void downloadGame() {
		this.downloadManager = DownloadManager2.getInstance();
		this.downloadListener = new PlayMouseDownloadListener(this);
		this.downloadManager.setListener(this.downloadListener);
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(this, "无SD卡", Toast.LENGTH_SHORT).show();
			uiHandler.sendEmptyMessage(3);
		}
		// 有下载地址且有SD卡时,清掉旧文件后重新下载
		if (!StringUtils.isEmpty(this.game.getImageZipUrl()) && StorageUtils.isSDCardPresent()) {
			FileUtils.deleteFile(new File(this.cachePath));
			DownloadManager.getInstance(this).addTask(this.game.getImageZipUrl(), this.cachePath);
		}
	}

	/**
	 * Unregisters the sensor listener and detaches the download listener before the base teardown,
	 * so neither one calls back into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (this.sensorManager != null && this.accelerometer != null) {
			this.sensorManager.unregisterListener(this);
		}
		if (this.downloadManager != null) {
			this.downloadManager.removeListener(this.downloadListener);
		}
		super.onDestroy();
	}

	/**
	 * Marks the traditional mode as current, highlights its tab, dims the other tab, and clears
	 * all bottom controls. The fragment swap is left to the caller.
	 */
	private void showTraditionalMode() {
		// 显示顶部的一些控件
		isNewMode = false;
		headerText.setVisibility(View.VISIBLE);
		traditionalModeTab.setVisibility(View.VISIBLE);
		newModeTab.setVisibility(View.VISIBLE);

		traditionalModeTab.setTextColor(Color.parseColor("#00b0e2"));
		traditionalModeTab.setBackgroundResource(R.drawable.bg_tab_orange);
		newModeTab.setTextColor(Color.parseColor("#ffffff"));
		newModeTab.setBackgroundColor(Color.TRANSPARENT);
		// 隐藏底部控件
		hideAllControls();
	}

	/**
	 * Mirror of showTraditionalMode for the remote mode. It sets isNewMode to true and highlights
	 * the new-mode tab.
	 */
	private void showNewMode() {
		// 显示顶部的一些控件
		isNewMode = true;
		headerText.setVisibility(View.VISIBLE);
		traditionalModeTab.setVisibility(View.VISIBLE);
		newModeTab.setVisibility(View.VISIBLE);

		newModeTab.setTextColor(Color.parseColor("#00b0e2"));
		newModeTab.setBackgroundResource(R.drawable.bg_tab_orange);
		traditionalModeTab.setTextColor(Color.parseColor("#ffffff"));
		traditionalModeTab.setBackgroundColor(Color.TRANSPARENT);
		// 隐藏底部控件
		hideAllControls();
	}

	/**
	 * Hides the mode tabs, shows the touch-mode button with its left and right icons and the right
	 * label, then registers for accelerometer events at game rate.
	 */
	private void showTouchControls() {
		// 隐藏顶部几个控件
		hideTopBar();
		// 显示底部按钮
		touchModeButton.setVisibility(View.VISIBLE);
		touchLeftIcon.setVisibility(View.VISIBLE);
		touchRightIcon.setVisibility(View.VISIBLE);

		touchLeftLabel.setVisibility(View.GONE);
		touchMiddleIcon.setVisibility(View.GONE);
		touchMiddleLabel.setVisibility(View.GONE);
		touchRightLabel.setVisibility(View.VISIBLE);

		// 注册重力感应
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		sensorActive = true;
	}

	/**
	 * Hides all seven bottom touch views. It does not unregister the sensor, so sensorActive is
	 * left as it is.
	 */
	private void hideTouchControls() {
		touchModeButton.setVisibility(View.GONE);
		touchLeftIcon.setVisibility(View.GONE);
		touchRightIcon.setVisibility(View.GONE);

		touchLeftLabel.setVisibility(View.GONE);
		touchMiddleIcon.setVisibility(View.GONE);
		touchMiddleLabel.setVisibility(View.GONE);
		touchRightLabel.setVisibility(View.GONE);
	}

	private void hideExtraControls() {
		extraIcon.setVisibility(View.GONE);
		extraText.setVisibility(View.GONE);
	}

	/**
	 * 隐藏底部的控件
	 */
	private void hideAllControls() {
		hideExtraControls();
		hideTouchControls();
	}

	/**
	 * Hides only the header and the two mode tabs. The three-part tab and the menu tab stay
	 * visible.
	 */
	private void hideTopBar() {
		headerText.setVisibility(View.GONE);
		traditionalModeTab.setVisibility(View.GONE);
		newModeTab.setVisibility(View.GONE);
	}

	/**
	 * Android's accelerometer event carries acceleration on the x, y and z axes in values 0 to 2.
	 * These are sent with a type argument of 1 to the device's IP and sensor port, and only while
	 * connectionInfo reports a connection.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (this.connectionInfo.isConnected()) {
			MyJniManager.getInstance().sendSensor(connectionInfo.getIp(), connectionInfo.getSensorPort(), 1, x, y, z);
		}
	}

	/**
	 * Saves true when the traditional fragment is current and false for the remote one. If the
	 * settings fragment is current, neither branch runs and the preference keeps its previous
	 * value. commit writes synchronously before onStop returns.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences habitSp = this.getSharedPreferences("habitmode", MODE_PRIVATE);
		SharedPreferences.Editor habitEditor = habitSp.edit();
		if (this.currentFragment == traditionalFragmentView) {
			habitEditor.putBoolean("mode", true);
		} else if (this.currentFragment == newModeFragmentView) {
			habitEditor.putBoolean("mode", false);
		}
		habitEditor.commit();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Each select method sets its flag where there is one, then swaps the orange highlight and the
	 * text colours between the paired popup items.
	 */
	private void selectSoundOn() {
		soundEnabled = true;
		soundOffItem.setBackgroundResource(R.drawable.bg_tab_orange);
		soundOffItem.setTextColor(Color.parseColor("#18b4ed"));
		soundOnItem.setBackgroundColor(Color.TRANSPARENT);
		soundOnItem.setTextColor(Color.parseColor("#ffffff"));
	}

	private void selectSoundOff() {
		soundEnabled = false;
		soundOnItem.setBackgroundResource(R.drawable.bg_tab_orange);
		soundOnItem.setTextColor(Color.parseColor("#18b4ed"));
		soundOffItem.setBackgroundColor(Color.TRANSPARENT);
		soundOffItem.setTextColor(Color.parseColor("#ffffff"));
	}

	private void selectVibrateOn() {
		vibrateEnabled = true;
		vibrateOffItem.setBackgroundResource(R.drawable.bg_tab_orange);
		vibrateOffItem.setTextColor(Color.parseColor("#18b4ed"));
		vibrateOnItem.setBackgroundColor(Color.TRANSPARENT);
		vibrateOnItem.setTextColor(Color.parseColor("#ffffff"));
	}

	private void selectVibrateOff() {
		vibrateEnabled = false;
		vibrateOnItem.setBackgroundResource(R.drawable.bg_tab_orange);
		vibrateOnItem.setTextColor(Color.parseColor("#18b4ed"));
		vibrateOffItem.setBackgroundColor(Color.TRANSPARENT);
		vibrateOffItem.setTextColor(Color.parseColor("#ffffff"));
	}

	private void selectVolumeUp() {
		volumeUpItem.setBackgroundResource(R.drawable.bg_tab_orange);
		volumeUpItem.setTextColor(Color.parseColor("#18b4ed"));
		volumeDownItem.setBackgroundColor(Color.TRANSPARENT);
		volumeDownItem.setTextColor(Color.parseColor("#ffffff"));
	}

	private void selectVolumeDown() {
		volumeDownItem.setBackgroundResource(R.drawable.bg_tab_orange);
		volumeDownItem.setTextColor(Color.parseColor("#18b4ed"));
		volumeUpItem.setBackgroundColor(Color.TRANSPARENT);
		volumeUpItem.setTextColor(Color.parseColor("#ffffff"));
	}

	/**
	 * Arguments can only be given to a fragment before it is attached, so this flag limits
	 * setArguments to the first opening of the settings panel.
	 */
	private boolean argsSent = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mobile_page_image:
			case R.id.header_text:
			case R.id.traditional_mode_tab:
			case R.id.new_mode_tab:
				// All four ids toggle by isNewMode, not by which tab was tapped, so tapping the
				// already-active tab also switches modes.
				if (this.isNewMode) {
					showTraditionalMode();
					switchFragment(currentFragment, traditionalFragmentView);
				} else {
					showNewMode();
					switchFragment(currentFragment, newModeFragmentView);
				}
				break;
			case R.id.mode_5:
			case R.id.mode_5_icon_left:
			case R.id.mode_5_icon_right:
			case R.id.mode_5_text_left:
			case R.id.mode_5_icon_middle:
			case R.id.mode_5_text_middle:
			case R.id.mode_5_text_right:
				if (accelerometer == null) {
					Toast.makeText(this, "本机不支持重力", Toast.LENGTH_SHORT).show();
				} else {// 传感器已经支持
					// When the sensor is on, a tap swaps the bottom row to the left label and the
					// middle icon and label, and unregisters the sensor. When it is off,
					// showTouchControls restores the icon set and registers again.
					if (sensorActive) {
						hideTopBar();
						touchModeButton.setVisibility(View.VISIBLE);

						touchLeftIcon.setVisibility(View.GONE);
						touchRightIcon.setVisibility(View.GONE);
						touchLeftLabel.setVisibility(View.VISIBLE);
						touchMiddleIcon.setVisibility(View.VISIBLE);
						touchMiddleLabel.setVisibility(View.VISIBLE);
						touchRightLabel.setVisibility(View.GONE);
						sensorManager.unregisterListener(this);
						sensorActive = false;
					} else {// 传感器没有开启，然后点击切换到传感器模式
						showTouchControls();
					}
				}
				break;
			case R.id.mode_switch_first_part:// 打开设置界面
			case R.id.mode_switch_second_part:
			case R.id.mode_switch_third_part:
				if (!panelOpen) {
					//隐藏顶部按钮
					hideTopBar();
					// A bgTouch of 1 shows the extra control. A gravity value of 0 keeps the
					// gravity controls hidden.
					if (game.getBgTouch() == 1) {
						extraIcon.setVisibility(View.VISIBLE);
						extraText.setVisibility(View.VISIBLE);
					} else {
						hideExtraControls();
					}
					if (game.getGravity() == 0) {
						hideTouchControls();
					} else {
						showTouchControls();
					}
					// The settings half of the tab gets the orange background and the active icon.
					// setBounds is required because setCompoundDrawables, unlike the
					// WithIntrinsicBounds form, draws nothing for a drawable without bounds.
					tabLeft.setBackgroundResource(R.drawable.bg_tab_orange);
					Drawable d1 = getResources().getDrawable(R.drawable.setting_active);
					d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
					tabLeft.setCompoundDrawables(d1, null, null, null);
					tabRight.setBackgroundColor(Color.TRANSPARENT);
					Drawable d2 = getResources().getDrawable(R.drawable.arrows_blue);
					d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
					tabRight.setCompoundDrawables(d2, null, null, null);
					if (!argsSent) {
						argsSent = true;
						Bundle args = new Bundle();
						// The game object and the sdk flag travel to the settings fragment through
						// its argument bundle, which needs GameInfo to be Serializable.
						args.putSerializable("game", this.game);
						args.putBoolean("sdk", sdkMode);
						this.settingsFragment.setArguments(args);
					}
					switchFragment(this.currentFragment, this.settingsFragment);
					this.panelOpen = true;
				} else {
					// Closing the panel goes back to the mode recorded in isNewMode, because
					// opening the panel leaves that flag unchanged.
					if (!this.isNewMode) {
						showTraditionalMode();
						switchFragment(this.currentFragment, this.traditionalFragmentView);
					} else {
						showNewMode();
						switchFragment(this.currentFragment, this.newModeFragmentView);
					}
					tabRight.setBackgroundResource(R.drawable.bg_tab_orange);
					Drawable d2 = getResources().getDrawable(R.drawable.s_arrows_left_blue);
					d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
					tabRight.setCompoundDrawables(d2, null, null, null);
					tabLeft.setBackgroundColor(Color.TRANSPARENT);
					Drawable d1 = getResources().getDrawable(R.drawable.setting_normal);
					d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
					tabLeft.setCompoundDrawables(d1, null, null, null);
					this.panelOpen = false;
				}
				break;
			case R.id.help:
				if (helpDialog == null) {
					helpDialog = new HelpDialog(this);
				}
				if (!helpDialog.isShowing()) {
					helpDialog.show();
				}
				break;
			case R.id.menu_tab:
				// The popup is built on the first tap and kept. Later taps dismiss it and then
				// fall through to showAtLocation, which shows it again centred on the screen.
				if (menuPopup != null) {
					menuPopup.dismiss();
				} else {
					LayoutInflater inflater = this.getLayoutInflater();
					View layout = inflater.inflate(R.layout.widget_menu_popup, null, false);
					TextView menuTitle = (TextView) layout.findViewById(R.id.title_bar_text);
					TextView soundTitle = (TextView) layout.findViewById(R.id.sound_text);
					TextView vibrateTitle = (TextView) layout.findViewById(R.id.vibrate_text);
					TextView volumeTitle = (TextView) layout.findViewById(R.id.volume_text);

					TextView soundHint = (TextView) layout.findViewById(R.id.sound_hint);
					TextView vibrateHint = (TextView) layout.findViewById(R.id.vibrate_hint);
					TextView volumeHint = (TextView) layout.findViewById(R.id.volume_hint);

					TextView settingHint = (TextView) layout.findViewById(R.id.setting_hint);

					ImageView soundIcon = (ImageView) layout.findViewById(R.id.sound_icon);
					ImageView vibrateIcon = (ImageView) layout.findViewById(R.id.vibrate_icon);
					ImageView volumeIcon = (ImageView) layout.findViewById(R.id.volume_icon);

					soundOnItem = (TextView) layout.findViewById(R.id.sound_on_item);
					soundOffItem = (TextView) layout.findViewById(R.id.sound_off_item);
					vibrateOnItem = (TextView) layout.findViewById(R.id.vibrate_on_item);
					vibrateOffItem = (TextView) layout.findViewById(R.id.vibrate_off_item);
					volumeDownItem = (TextView) layout.findViewById(R.id.volume_down_item);
					volumeUpItem = (TextView) layout.findViewById(R.id.volume_up_item);
					Button dismissButton = (Button) layout.findViewById(R.id.dismiss_button);
					// 预设定
					if (SettingsPrefs.isVoice(this)) {
						selectSoundOn();
					} else {
						selectSoundOff();
					}
					if (SettingsPrefs.isShake(this)) {
						selectVibrateOn();
					} else {
						selectVibrateOff();
					}
					if (SettingsPrefs.isVolume(this)) {
						selectVolumeUp();
					} else {
						selectVolumeDown();
					}
					float scaleX = ScreenUtil.getWidthByDesignHeight(this);
					float screenDensity = ScreenUtil.getHeightByDesignWidth(this);
					ViewScaler.scaleLayout(menuTitle, scaleX, screenDensity);
					ViewScaler.scaleWidth(soundTitle, scaleX);
					ViewScaler.scaleMargins(soundTitle, scaleX, screenDensity);
					ViewScaler.scaleWidth(volumeTitle, scaleX);
					ViewScaler.scaleMargins(volumeTitle, scaleX, screenDensity);
					ViewScaler.scaleWidth(vibrateHint, scaleX);
					ViewScaler.scaleMargins(vibrateHint, scaleX, screenDensity);
					ViewScaler.scaleWidth(settingHint, scaleX);
					ViewScaler.scaleMargins(settingHint, scaleX, screenDensity);

					ViewScaler.scaleLayout(vibrateTitle, scaleX, screenDensity);
					ViewScaler.scaleLayout(soundHint, scaleX, screenDensity);
					ViewScaler.scaleLayout(volumeHint, scaleX, screenDensity);

					ViewScaler.scaleLayout(soundIcon, scaleX, screenDensity);
					ViewScaler.scaleLayout(vibrateIcon, scaleX, screenDensity);
					ViewScaler.scaleLayout(volumeIcon, scaleX, screenDensity);

					ViewScaler.scaleLayout(soundOnItem, scaleX, screenDensity);
					ViewScaler.scaleLayout(soundOffItem, scaleX, screenDensity);
					ViewScaler.scaleLayout(vibrateOnItem, scaleX, screenDensity);
					ViewScaler.scaleLayout(vibrateOffItem, scaleX, screenDensity);
					ViewScaler.scaleLayout(volumeDownItem, scaleX, screenDensity);
					ViewScaler.scaleLayout(volumeUpItem, scaleX, screenDensity);

					ViewScaler.scaleLayout(dismissButton, scaleX, screenDensity);
					soundOnItem.setOnClickListener(this);
					soundOffItem.setOnClickListener(this);
					vibrateOnItem.setOnClickListener(this);
					vibrateOffItem.setOnClickListener(this);
					volumeDownItem.setOnClickListener(this);
					volumeUpItem.setOnClickListener(this);
					soundIcon.setOnClickListener(this);
					vibrateIcon.setOnClickListener(this);
					// Width and height are design sizes times scaleX. For example, a scaleX of 1.5
					// gives 1050 by 975 pixels. The true flag makes the popup focusable.
					menuPopup = new PopupWindow(layout, (int) (700 * scaleX), (int) (650 * scaleX), true);
					dismissButton.setOnTouchListener(new PlayMouseOutsideTouchListener(this));
				}
				menuPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.sound_icon:
			case R.id.sound_on_item:
			case R.id.sound_off_item:
				// Tapping either item or the icon flips the current state instead of choosing that
				// item. The new value is stored in SettingsPrefs and passed to the settings
				// fragment as option 1.
				if (soundEnabled) {
					selectSoundOff();
				} else {
					selectSoundOn();
				}
				SettingsPrefs.setVoice(this, soundEnabled);
				this.settingsFragment.setOption(1, soundEnabled);
				break;
			case R.id.vibrate_icon:
			case R.id.vibrate_on_item:
			case R.id.vibrate_off_item:
				// Same flip as the sound case, stored through setShake and passed to the settings
				// fragment as option 2.
				if (vibrateEnabled) {
					selectVibrateOff();
				} else {
					selectVibrateOn();
				}
				SettingsPrefs.setShake(this, vibrateEnabled);
				this.settingsFragment.setOption(2, vibrateEnabled);
				break;
			case R.id.volume_down_item:
				selectVolumeDown();
				SettingsPrefs.setVolume(this, false);
				// 发送音量的减小
				if (MyJniManager.getInstance().isConnected()) {
					MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 0, 25, 0);
					MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 1, 25, 0);
				}
				break;
			case R.id.volume_up_item:
				selectVolumeUp();
				SettingsPrefs.setVolume(this, true);
				// 发送音量的提升
				if (MyJniManager.getInstance().isConnected()) {
					// Same two-call sequence as volume down, but with key code 24, Android's
					// KEYCODE_VOLUME_UP.
					MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 0, 24, 0);
					MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 1, 24, 0);
				}
				break;
		}
	}

	/**
	 * The dialog is created on the first call with the game id turned into a string, and reused
	 * afterwards. It is only shown when it is not already showing.
	 */
	@SuppressLint("NewApi")
	public final void showInfoDialog() {
		if (this.exitDialog == null) {
			this.exitDialog = new GameDownloadDialog(this, this.game, game.getGameId() + "", true);
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and returns true. Any other key is passed to the base
		// class, which supplies the result.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press more than 2000 ms after the last recorded one only shows a toast and
			// records the time. For example, presses at 10000 and 11500 ms are 1500 ms apart and
			// run the exit path, while a press at 12500 would toast again. lastBackPressTime
			// starts at 0, so the first press always toasts.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
			} else {
				// 判断之前是否连接上了,如果没有连接上,则是直接退出当前这个activity
				if (this.connectionInfo.isConnected()) { // 已经连接上了后才发送退出游戏的消息,没有连接上==>则直接退出当前这个activity
					// 这里发送推出游戏的消息
					// 首先判断是否应该显示弹框
					if (SwitchInfo.getInstance().getExitGameSwitch() == 1) {
						// 需要显示退出弹窗
						this.showInfoDialog();
						// Connect type 2 closes the TCP client. Any other type sends an exit
						// message with the game's app type and TV package name. On this dialog
						// branch the activity is not finished here.
						if (connectionInfo.getConnectType() == 2) {
							MyJniManager.getInstance().closeTcpClient(connectionInfo.getIp(), connectionInfo.getPort());
						} else {
							MyJniManager.getInstance().sendExitGame(connectionInfo.getIp(), connectionInfo.getPort(), game.getAppType(),
									game.getTvPackageName());
						}
					} else {
						// 不显示弹框,发送退出游戏
						if (this.connectionInfo.getConnectType() == 2) {
							MyJniManager.getInstance().closeTcpClient(connectionInfo.getIp(), connectionInfo.getPort());
						} else {
							MyJniManager.getInstance().sendExitGame(connectionInfo.getIp(), connectionInfo.getPort(), game.getAppType(),
									game.getTvPackageName());
						}
						this.finish();
					}
				} else {
					this.finish();
				}
			}
		} else {
			// 其他的按键
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Time of the last back press that showed the reminder toast. It is only written in onKeyDown.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Clears MyJniManager's new-game listener each time this screen comes to the front.
		MyJniManager.getInstance().setGetNewGameListener(null);
	}

	@Override
	public final void onResume2(DeviceInfo2 callInfo) {
		if (!isFinishing()) {
			this.uiHandler.post(new PlayMouseDismissRunnable(this));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the multi-touch overlay is showing, every event goes only to it. Otherwise it goes
		// to the handler of the fragment that currentFragment matches. In both cases the event
		// still reaches normal view dispatch through the base call.
		if (touchOverlay != null && touchOverlay.isShowing()) {
			touchOverlay.onTouchEvent(ev);
		} else {
			if (this.currentFragment == this.traditionalFragmentView) {
				traditionalFragmentView.handleTouch(ev);
			} else if (this.currentFragment == this.newModeFragmentView) {
				newModeFragmentView.handleTouch(ev);
			} else if (this.currentFragment == this.settingsFragment) {
				settingsFragment.handleTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public final void onDone() {
		this.hasStarted = true;
		this.uiHandler.post(new GameExitRunnable(this));
	}

	/**
	 * Starts at 1, and onMenuDismissed sets it back to 1. No shown method reads it.
	 */
	private int menuState = 1;

	/** the menu popup was closed from its dismiss button */
	static void onMenuDismissed(PlayMouseActivity activity) {
		activity.menuState = 1;
	}
}
