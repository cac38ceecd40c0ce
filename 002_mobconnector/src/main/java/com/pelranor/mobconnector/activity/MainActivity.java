/*
 * Runs the home screen of the connector app. It shows whether a TV device is being searched for,
 * has been found or is connected, as reported by the MyJniManager singleton, and sends taps on
 * feature tiles and side-menu items to other activities, checking connection and root state first.
 * onCreate binds and scales every view, sets the initial searching state, reports a launch
 * statistic, starts a background update check and registers a connectivity receiver. The shared
 * handler is passed to the Wi-Fi receiver and the update dialog, and it carries every state
 * refresh. onResume re-registers this activity as the manager's listener before picking which
 * state to draw, and onDestroy stops the native layer and unregisters the receiver.
 */
package com.pelranor.mobconnector.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.com.WiFiBroadcastReceiver;
import com.pelranor.mobconnector.listener.RemoveListener;
import com.pelranor.mobconnector.util.FeedbackManager;
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StatReporter;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.AppUpdateDialog;
import com.pelranor.mobconnector.view.ExitDialog;
import com.pelranor.mobconnector.view.SlideMenu;
import com.umeng.fb.FeedbackAgent;

/**
 * Acts as the click listener for every tappable view registered in onCreate, so one onClick switch
 * on view id handles all navigation. Also acts as a RemoveListener, so losing a device triggers
 * the same deferred refresh as the other connection callbacks.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		RemoveListener {

	private RelativeLayout topLayout;
	private ImageView topCorner;
	private ImageButton menuButton;

	private TextView gearActionText;
	private TextView deviceNumText;
	private ImageView gearImage;

	private TextView gearText;

	private Animation searchAnimation;
	private RelativeLayout deviceVersionLayout;
	private TextView versionNameText, versionNumberText;
	private RelativeLayout gameHallLayout;
	private ImageView gameHallLogo;
	private TextView gameHallText;
	private TextView gameHallTextBelow;
	private RelativeLayout synergyLayout;
	private ImageView synergyLogo;
	private TextView synergyText;
	private TextView synergyTextBelow;
	private RelativeLayout zoneLayout;
	private ImageView zoneLogo;
	private TextView zoneText;
	private TextView zoneTextBelow;
	private TextView gameRemoteButton;
	private ImageView gameRemoteLogo;
	private TextView skyMouseButton;
	private ImageView skyMouseLogo;
	private TextView mouseButton;
	private ImageView mouseLogo;
	private TextView keyboardButton;
	private ImageView keyboardLogo;
	private TextView speedButton;
	private ImageView speedLogo;
	private RelativeLayout synergyArrowLayout;

	private Dialog exitDialog;
	Dialog updateDialog;
	ProgressDialog pd;

	/**
	 * Copied from SwitchInfo in onCreate and read again in onClick. A value of 1 labels the zone
	 * tile as the hot mobile-game zone and opens PhoneGameHallActivity; any other value labels it
	 * as download management and opens DownloadActivity.
	 */
	private int showGameSwitch = 0;
	private WiFiBroadcastReceiver wifiReceiver;
	/**
	 * Looks up this package's versionName through the PackageManager. The same string feeds both
	 * the version label and the "Ver:" tip in the side menu.
	 */
	private String getVersionName() {
		try {
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(pkName,
					0).versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reached only when the package lookup throws NameNotFoundException; the stack trace is
		// printed and the hard-coded name is shown instead.
		return "1.0.1";
	}

	private SlideMenu slideMenu;
	private LinearLayout versionItem;

	private LinearLayout helpItem;
	private LinearLayout feedbackItem;
	private LinearLayout contactItem;

	/**
	 * One MainMessageHandler bound to this activity is shared by the refresh runnables, the update
	 * dialog and the Wi-Fi receiver, so their messages all come back through the same object.
	 */
	Handler handler = new MainMessageHandler(this);
	/**
	 * An alias of handler, not a second handler instance.
	 */
	Handler updateListener = handler;

	/**
	 * Does not redraw at once: it posts a MainRefreshRunnable to the shared handler, so the redraw
	 * runs later on that handler's looper rather than on the thread that reported the change.
	 */
	void refreshDeviceState() {
		Runnable r = new MainRefreshRunnable(this);
		
		handler.post(r);
	}

	/**
	 * This callback, onGameReady and onRemoved all do the same thing: they schedule a refresh and
	 * do no view work of their own.
	 */
	@Override
	public void resetState() {
		refreshDeviceState();
	}

	@Override
	public void onGameReady() {
		refreshDeviceState();
	}

	/**
	 * Draws the searching state. It sets the searching drawable with a fade animation and turns
	 * the action text into a forced search handled by MainStartClickListener. The animation is
	 * loaded again on every call.
	 */
	public void showSearching() {
		gearImage.setBackgroundResource(R.drawable.searching);
		searchAnimation = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.animation_fade_circle);
		gearImage.setAnimation(searchAnimation);
		gearText.setText("正在搜索设备");
		gearActionText.setText("强力搜索");
		gearActionText.setOnClickListener(new MainStartClickListener(this));
		// The device count is updated only when connected and the list is non-empty. When not
		// connected the count view is hidden, and when connected with an empty list it keeps
		// whatever text and visibility it already had.
		if (MyJniManager.getInstance().isConnected()) {
			if (MyJniManager.getInstance().getTvInfos().size() > 0) {
				deviceNumText.setText(""
						+ MyJniManager.getInstance().getTvInfos().size());
			}
		} else {
			deviceNumText.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Draws the found state: it stops the search animation, shows the number of devices in
	 * getTvInfos(), and makes the action text start a connection through MainConnectClickListener.
	 */
	public void showDeviceFound() {
		gearImage.setBackgroundResource(R.drawable.device_found);
		gearText.setText("发现可连设备");
		gearActionText.setText("开始连接");
		deviceNumText.setVisibility(android.view.View.VISIBLE);
		deviceNumText.setText(""
				+ MyJniManager.getInstance().getTvInfos().size());
		gearImage.clearAnimation();
		gearActionText.setOnClickListener(new MainConnectClickListener(this));
	}

	/**
	 * Shows the current device's name, so getCurInfo() must return a device here; onResume calls
	 * this only after isConnected() returns true. The action text switches to change-device
	 * handling and the count is hidden.
	 */
	public void showConnected() {
		gearImage.clearAnimation();
		gearImage.setBackgroundResource(R.drawable.device_conneted);
		gearText.setText(""
				+ MyJniManager.getInstance().getCurInfo()
						.getName());
		gearActionText.setText("更换设备");
		deviceNumText.setVisibility(android.view.View.GONE);
		gearActionText.setOnClickListener(new MainConnectedClickListener(this));
	}

	@Override
	public void onRemoved(DeviceInfo2 tvInfo) {
		refreshDeviceState();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The top-bar menu button toggles the slide menu, showing the left page if the right one
		// is up and the right page otherwise.
		case R.id.main_top_height:
			if (slideMenu.isRightPageShown()) {
				slideMenu.showLeftPage();
			} else {
				slideMenu.showRightPage();
			}
			break;
		case R.id.main_gamehall_layout:// TV游戏专区
			startActivity(new Intent(this, TvGameHallActivity.class));
			break;
		case R.id.main_synergy_layout:// 同步运行
			startActivity(new Intent(this, SynInsSoftActivity.class));
			break;
		case R.id.main_zone_layout:// 手游专区
			if (showGameSwitch == 1) {
				startActivity(new Intent(this, PhoneGameHallActivity.class));
			} else {
				startActivity(new Intent(this, DownloadActivity.class));
			}
			break;
		// Game remote needs a connection. Then either the root status or the simulator status of
		// the current device must equal 1; otherwise NoRoot is opened with isGame set to false.
		// Without a connection NoConDevActivity opens instead.
		case R.id.gamegaming_layout:// 游戏遥控
			if (MyJniManager.getInstance().isConnected()) {
				boolean b = false;
				DeviceInfo2 tvInfo = MyJniManager.getInstance()
						.getCurInfo();
				// A null current device leaves b false, so the user lands on NoRoot rather than
				// the remote screen.
				if (tvInfo != null && tvInfo.getRootStatus() == 1) {
					b = true;
				} 
				if (tvInfo != null && tvInfo.getSimulatorStatus() == 1) {
					b = true;
				}
				if (b) {
					Intent intent = new Intent(this, YaoKongActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, NoRoot.class);
					intent.putExtra("isGame", false);
					startActivity(intent);
				}
			} else {
				startActivity(new Intent(this, NoConDevActivity.class));
			}
			break;
		// Sky mouse, phone mouse and keyboard follow the same pattern as the game remote but
		// accept only root status 1; a simulator status of 1 is not enough for them.
		case R.id.skymouse_layout:// 天空鼠标
			if (MyJniManager.getInstance().isConnected()) {
				boolean b = false;
				DeviceInfo2 tvInfo = MyJniManager.getInstance()
						.getCurInfo();
				if (tvInfo != null && tvInfo.getRootStatus() == 1) {
					b = true;
				}
				if (b) {
					Intent intent = new Intent(this, SkyMouseActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, NoRoot.class);
					intent.putExtra("isGame", false);
					startActivity(intent);
				}
			} else {
				startActivity(new Intent(this, NoConDevActivity.class));
			}
			break;
		case R.id.mouse_layout:// 手机鼠标
			if (MyJniManager.getInstance().isConnected()) {
				boolean b = false;
				DeviceInfo2 tvInfo = MyJniManager.getInstance()
						.getCurInfo();
				if (tvInfo != null && tvInfo.getRootStatus() == 1) {
					b = true;
				}
				if (b) {
					Intent intent = new Intent(this, MouseActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, NoRoot.class);
					intent.putExtra("isGame", false);
					startActivity(intent);
				}
			} else {
				startActivity(new Intent(this, NoConDevActivity.class));
			}
			break;
		case R.id.keyboard_layout:// 手机键盘
			if (MyJniManager.getInstance().isConnected()) {
				boolean b = false;
				DeviceInfo2 tvInfo = MyJniManager.getInstance()
						.getCurInfo();
				if (tvInfo != null && tvInfo.getRootStatus() == 1) {
					b = true;
				}
				if (b) {
					Intent intent = new Intent(this, KeyboardActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, NoRoot.class);
					intent.putExtra("isGame", false);
					startActivity(intent);
				}
			} else {
				startActivity(new Intent(this, NoConDevActivity.class));
			}
			break;

		// TV speed-up checks only the connection, not root or simulator status.
		case R.id.speed_layout:// TV加速
			if (MyJniManager.getInstance().isConnected()) {
				Intent intent = new Intent(this, TvSpeedUpActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, NoConDevActivity.class));
			}
			break;
		case R.id.help_layout_main:// 帮助与指南
			Intent intent1 = new Intent(this, HelpActivity.class);
			startActivity(intent1);
			break;
		// Uses cached update info when it exists. Only when UpdateInfo reports no update is a
		// fresh request sent with the cid, package name and version code built here.
		case R.id.version_layout:// 版本升级
			RequestParams params = new RequestParams();
			params.put("cid",
					String.valueOf(RequestFactory.getInstance().getCid()));
			params.put("pkg", RequestFactory.getInstance().getPackageName());
			params.put("vcode",
					String.valueOf(RequestFactory.getInstance().getVersionCode()));
			// Example: hasUpdate() is true and getType() returns 1, so the update dialog is shown;
			// with hasUpdate() true and any other type, the "already latest" toast appears and no
			// request is made.
			if (UpdateInfo.getInstance().hasUpdate()) {
				if (UpdateInfo.getInstance().getType() == 1) {
					// The dialog is created once and kept. A second tap reuses it, and isShowing()
					// keeps show() from being called while it is already visible.
					if (updateDialog == null) {
						updateDialog = new AppUpdateDialog(this, UpdateInfo.getInstance(), handler);
					}
					if (!updateDialog.isShowing()) {
						updateDialog.show();
					}
				} else {
					Toast.makeText(MainActivity.this, "亲爱的小伙伴,当前版本是最新的哦~",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// MainUpdateResponseHandler dismisses this progress dialog when the answer comes.
				pd = new ProgressDialog(MainActivity.this);
				pd.setTitle("更新");
				pd.setMessage("正在检测更新。。。");
				pd.show();
				// The request goes to the update URL from SwitchInfo; MainUpdateResponseHandler
				// receives this activity so it can reach pd and the dialog state.
				HttpClient.request(SwitchInfo.getInstance()
						.getUpdateUrl(), params, new MainUpdateResponseHandler(this));
			}
			break;
		case R.id.feedback_layout:// 问题反馈
			FeedbackAgent fba = new FeedbackAgent(this);
			fba.startFeedbackActivity();
			break;
		case R.id.contact_layout:
			Intent intent3 = new Intent(this, ContactActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The feedback manager is initialised before any views are looked up.
		FeedbackManager.getInstance().init(this);
		slideMenu = (SlideMenu) findViewById(R.id.slideMenu);

		synergyArrowLayout = (RelativeLayout) this
				.findViewById(R.id.main_synergy_arrow_layout);
		topLayout = (RelativeLayout) this
				.findViewById(R.id.main_top_layout);
		topCorner = (ImageView) this.findViewById(R.id.main_top_conner);
		menuButton = (ImageButton) this
				.findViewById(R.id.main_top_height);
		gearImage = (ImageView) this.findViewById(R.id.area_main_gear);
		gearText = (TextView) this.findViewById(R.id.tv_main_gear);
		gearActionText = (TextView) this
				.findViewById(R.id.tv_main_gear_search_selector);
		deviceNumText = (TextView) this.findViewById(R.id.tv_device_num);

		deviceVersionLayout = (RelativeLayout) this
				.findViewById(R.id.main_device_version_layout);
		versionNameText = (TextView) this.findViewById(R.id.my_version_name);
		versionNumberText = (TextView) this.findViewById(R.id.my_version_number);
		gameHallLayout = (RelativeLayout) this
				.findViewById(R.id.main_gamehall_layout);
		gameHallLogo = (ImageView) this.findViewById(R.id.main_gamehall_logo);
		gameHallText = (TextView) this.findViewById(R.id.main_gamehall_text);
		gameHallTextBelow = (TextView) this
				.findViewById(R.id.main_gamehall_text_below);
		synergyLayout = (RelativeLayout) this
				.findViewById(R.id.main_synergy_layout);
		synergyLogo = (ImageView) this.findViewById(R.id.main_synergy_logo);
		synergyText = (TextView) this.findViewById(R.id.main_synergy_text);
		synergyTextBelow = (TextView) this
				.findViewById(R.id.main_synergy_text_below);
		zoneLayout = (RelativeLayout) this
				.findViewById(R.id.main_zone_layout);
		zoneLogo = (ImageView) this.findViewById(R.id.main_zone_logo);
		zoneText = (TextView) this.findViewById(R.id.main_zone_text);
		zoneTextBelow = (TextView) this
				.findViewById(R.id.main_zone_text_below);
		gameRemoteButton = (TextView) this.findViewById(R.id.gamegaming_layout);
		gameRemoteLogo = (ImageView) this.findViewById(R.id.gamegaming_logo);
		skyMouseButton = (TextView) this.findViewById(R.id.skymouse_layout);
		skyMouseLogo = (ImageView) this.findViewById(R.id.skymouse_logo);
		mouseButton = (TextView) this.findViewById(R.id.mouse_layout);
		mouseLogo = (ImageView) this.findViewById(R.id.mouse_logo);
		keyboardButton = (TextView) this.findViewById(R.id.keyboard_layout);
		keyboardLogo = (ImageView) this.findViewById(R.id.keyboard_logo);
		speedButton = (TextView) this.findViewById(R.id.speed_layout);
		speedLogo = (ImageView) this.findViewById(R.id.tvspeed_logo);

		versionNameText.setText("" + getVersionName());
		
		// Width and height ratios from ScreenUtil. The tiles get their height scaled by scaleH,
		// and their logos and texts get both ratios.
		float scaleW = ScreenUtil.getWidthScale(this);
		float scaleH = ScreenUtil.getContentHeightScale(this);

		ViewScaler.scaleHeight(topLayout, scaleH);

		ViewScaler.scaleView(topCorner, scaleW, scaleH);

		ViewScaler.scaleView(menuButton, scaleW, scaleH);
		ViewScaler.scaleView(gearImage, scaleW, scaleH);
		ViewScaler.scaleView(deviceNumText, scaleW, scaleH);
		ViewScaler.scaleView(gearText, scaleW, scaleH);
		ViewScaler.scaleView(gearActionText, scaleW, scaleH);

		ViewScaler.scaleHeight(deviceVersionLayout, scaleH);

		ViewScaler.scaleView(versionNameText, scaleW, scaleH);

		ViewScaler.scaleView(versionNumberText, scaleW, scaleH);

		ViewScaler.scaleHeight(gameHallLayout, scaleH);

		ViewScaler.scaleView(gameHallLogo, scaleW, scaleH);
		ViewScaler.scaleView(gameHallText, scaleW, scaleH);
		ViewScaler.scaleView(gameHallTextBelow, scaleW, scaleH);

		ViewScaler.scaleHeight(synergyLayout, scaleH);

		ViewScaler.scaleView(synergyLogo, scaleW, scaleH);

		ViewScaler.scaleView(synergyText, scaleW, scaleH);

		ViewScaler.scaleView(synergyTextBelow, scaleW, scaleH);

		ViewScaler.scaleHeight(zoneLayout, scaleH);

		ViewScaler.scaleView(zoneLogo, scaleW, scaleH);
		ViewScaler.scaleView(zoneText, scaleW, scaleH);
		ViewScaler.scaleView(zoneTextBelow, scaleW, scaleH);

		// Averaging the two ratios damps the width scaling of the feature buttons. For example,
		// scaleW 1.5 and scaleH 1.0 give 1.25.
		float regularScale = ((scaleW + scaleH) / 2f);

		// The arrow row height moves one fifth of the way from the height ratio toward the width
		// ratio. With scaleW 1.5 and scaleH 1.0 that is 1.0 + 0.5 / 5 = 1.1.
		ViewScaler.scaleHeight(synergyArrowLayout, scaleH + (scaleW - scaleH) / 5f);

		// Feature buttons and logos are widened by the averaged factor, while their height follows
		// scaleH alone.
		ViewScaler.scaleView(gameRemoteButton, regularScale, scaleH);
		ViewScaler.scaleView(gameRemoteLogo, regularScale, scaleH);

		ViewScaler.scaleView(skyMouseButton, regularScale, scaleH);

		ViewScaler.scaleView(skyMouseLogo, regularScale, scaleH);

		ViewScaler.scaleView(mouseButton, regularScale, scaleH);
		ViewScaler.scaleView(mouseLogo, regularScale, scaleH);
		ViewScaler.scaleView(keyboardButton, regularScale, scaleH);
		ViewScaler.scaleView(keyboardLogo, regularScale, scaleH);
		ViewScaler.scaleView(speedButton, regularScale, scaleH);
		ViewScaler.scaleView(speedLogo, regularScale, scaleH);

		menuButton.setOnClickListener(this);
		gameRemoteButton.setOnClickListener(this);
		skyMouseButton.setOnClickListener(this);
		mouseButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		speedButton.setOnClickListener(this);
		gameHallLayout.setOnClickListener(this);
		synergyLayout.setOnClickListener(this);
		zoneLayout.setOnClickListener(this);

		// The switch is read once per creation, so a later change in SwitchInfo reaches the zone
		// label and the zone tap only after the activity is recreated.
		showGameSwitch = SwitchInfo.getInstance().getShowGameSwitch();

		if (showGameSwitch == 1) {
			zoneText.setText("热门手游专区");
		} else {
			zoneText.setText("下载管理专区");
		}

		// Searching is only the initial state; onResume runs after onCreate and replaces it with
		// the state the manager reports.
		showSearching();

		RelativeLayout startCenterLayout = (RelativeLayout) this
				.findViewById(R.id.startCenterLayout);
		TextView startTip = (TextView) this
				.findViewById(R.id.startTip);
		LinearLayout mainCenterLayout = (LinearLayout) this
				.findViewById(R.id.mainCenterLayout);

		ImageView contactIcon = (ImageView) this
				.findViewById(R.id.contactIcon);
		TextView contactTxt = (TextView) this
				.findViewById(R.id.contactTxt);
		TextView acTipDetail = (TextView) this
				.findViewById(R.id.acTipDetail);
		TextView synergyTxt = (TextView) this
				.findViewById(R.id.synergyTxt);
		TextView versionTxt = (TextView) this
				.findViewById(R.id.versionTxt);
		TextView feedbackTxt = (TextView) this
				.findViewById(R.id.feedbackTxt);
		TextView contactTxt2 = (TextView) this
				.findViewById(R.id.friendContactTxt);
		this.findViewById(R.id.friendContactDetail);

		TextView contactTip = (TextView) this
				.findViewById(R.id.contactTip);

		acTipDetail.setText("Ver:" + getVersionName()
				+ " For Android");
		versionItem = (LinearLayout) this
				.findViewById(R.id.version_layout);
		helpItem = (LinearLayout) this
				.findViewById(R.id.help_layout_main);
		feedbackItem = (LinearLayout) this.findViewById(R.id.feedback_layout);
		contactItem = (LinearLayout) this.findViewById(R.id.contact_layout);
		versionItem.setOnClickListener(this);
		helpItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		contactItem.setOnClickListener(this);

		// The same two ScreenUtil calls as above; the side-menu views are scaled with these
		// copies.
		float scaleWidth = ScreenUtil.getWidthScale(this);
		float scaleHeight = ScreenUtil.getContentHeightScale(this);

		ViewScaler.scaleHeight(startCenterLayout, scaleHeight);

		ViewScaler.scaleTextSize(startTip, scaleHeight);

		ViewScaler.scaleHeight(mainCenterLayout, scaleHeight);

		ViewScaler.scaleMargins(mainCenterLayout, scaleWidth, scaleHeight);

		ViewScaler.scaleView(contactIcon, scaleWidth, scaleHeight);

		ViewScaler.scaleView(contactTxt, scaleWidth, scaleHeight);

		ViewScaler.scaleView(acTipDetail, scaleWidth, scaleHeight);

		ViewScaler.scaleView(synergyTxt, scaleWidth, scaleHeight);

		ViewScaler.scaleView(versionTxt, scaleWidth, scaleHeight);

		ViewScaler.scaleView(feedbackTxt, scaleWidth, scaleHeight);

		ViewScaler.scaleView(contactTxt2, scaleWidth, scaleHeight);

		ViewScaler.scaleView(contactTip, scaleWidth, scaleHeight);

		// First-launch detection: "isfirst" defaults to true when it is missing, so the first run
		// reports action "1" and stores false, and every later run reports action "2". commit()
		// writes synchronously before onCreate goes on.
		SharedPreferences settings = getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE);
		boolean isFirst = settings.getBoolean("isfirst", true);
		if (isFirst) {
			StatReporter.getInstance().reportAction("1", "2", "", "", "", "", 0);
			SharedPreferences settings2 = getSharedPreferences("SHAREKGAME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings2.edit();
			editor.putBoolean("isfirst", false);
			editor.commit();
		} else {
			StatReporter.getInstance().reportAction("2", "2", "", "", "", "", 0);
		}

		// A background version check runs on every creation with the same parameters as the manual
		// check, but its answer goes to MainVersionResponseHandler and no progress dialog is
		// shown.
		RequestParams params = new RequestParams();
		params.put("cid",
				String.valueOf(RequestFactory.getInstance().getCid()));
		params.put("pkg", RequestFactory.getInstance().getPackageName());
		params.put("vcode",
				String.valueOf(RequestFactory.getInstance().getVersionCode()));
		
		HttpClient.request(SwitchInfo.getInstance().getUpdateUrl(), params, new MainVersionResponseHandler(this));

		// The receiver gets the shared handler and listens only for connectivity changes. It must
		// stay paired with the unregisterReceiver call in onDestroy.
		wifiReceiver = new WiFiBroadcastReceiver(handler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver, intentFilter);
	}

	/**
	 * After the base teardown, the native manager is stopped and the connectivity receiver
	 * registered in onCreate is released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyJniManager.getInstance().stopJni();
		unregisterReceiver(this.wifiReceiver);
	}

	/**
	 * Back is decided by where the gear image sits in the window. isConsumed stays false on both
	 * back branches; only other keys return the result of super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		System.out.println("current : " + slideMenu.getCurrentPage());
		int[] locations = new int[2];
		gearImage.getLocationInWindow(locations);
		// the gear image lies off-screen while the side menu is shown
		boolean isOutTargetPage = (locations[0] >= 0);

		// Example: with the gear at x = -300, back switches the slide menu to its right page
		// instead of offering to exit. With x at 0 or more, back shows the exit dialog, which is
		// created once and reused.
		if (!isOutTargetPage && keyCode == KeyEvent.KEYCODE_BACK) {
			slideMenu.showRightPage();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitDialog == null) {
				exitDialog = new ExitDialog(this);
			}
			exitDialog.show();
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	/**
	 * Registers this activity as both the new-info and the connect listener before reading the
	 * state, so changes after this point come back as refreshes. Connected has priority, then a
	 * non-empty device list shows the found state, and an empty list shows searching.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyJniManager jni = MyJniManager.getInstance();
		jni.setNewInfoListener(this);
		jni.setConnectListener(this);
		if (MyJniManager.getInstance().isConnected()) {
			showConnected();
		} else {
			if (MyJniManager.getInstance().getTvInfos().size() == 0) {
				showSearching();
			} else {
				showDeviceFound();
			}
		}
	}
}
