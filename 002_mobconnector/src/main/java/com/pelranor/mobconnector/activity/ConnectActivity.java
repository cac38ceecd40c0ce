/*
 * Lets the user pick a TV or phone device on two fragment pages and starts the connection or
 * install for it. onCreate resets AdbInstaller and makes this activity its callback, builds both
 * dialogs and the pager, scales the views and registers itself in three MyJniManager listener
 * slots. onDestroy resets the installer and clears the callback. connectTv sends a device either
 * to XiaomiActivity or to the init dialog plus AdbInstaller.install. Device added and removed
 * events become runnables that update the lists, and installer callbacks become runnables that
 * switch panels.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.FragmentListAdapter;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.fragment.DeviceListFragment;
import com.pelranor.mobconnector.fragment.TvSearchFragment;
import com.pelranor.mobconnector.device.AdbInstaller;
import com.pelranor.mobconnector.device.ConnectionCallback;
import com.pelranor.mobconnector.listener.AddListener;
import com.pelranor.mobconnector.listener.RemoveListener;
import com.pelranor.mobconnector.listener.TaskStateListener;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;
import com.pelranor.mobconnector.view.InitDialog;
import com.pelranor.mobconnector.view.InstallDialog;

import java.util.ArrayList;

/**
 * Holds the TV search and device list pages, switched by tabs or by swiping. Connection, install
 * and device add/remove callbacks are posted through handler.
 */
public class ConnectActivity extends BaseActivity implements OnClickListener, ConnectionCallback, TaskStateListener, AddListener, RemoveListener
{
	private RelativeLayout rootLayout;
	private Button backButton;
	private TextView titleText;
	private Button helpButton;
	private ImageView iconView;
	private DrawableCenterTextView tvTab;
	private DrawableCenterTextView phoneTab;
	private ViewPager viewPager;
	/**
	 * Index 0 is the TV fragment and index 1 the phone fragment. onClick and the tab handling rely
	 * on this order.
	 */
	ArrayList pages;
	/**
	 * The starting pager index is 0, which matches the selectTab(true) call just below.
	 */
	int currentPage;
	private float density;
	private float screenWidth;
	InitDialog deviceDialog;
	InstallDialog installDialog;
	TvSearchFragment tvFragment;
	DeviceListFragment phoneFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_connect_pane);
		// Installer state is reset on entry and again on exit. This activity is the installer
		// callback only between the two resets.
		AdbInstaller.reset();
		AdbInstaller.setCallback(this);
		
		deviceDialog = new InitDialog(this);
		installDialog = new InstallDialog(this);
		//初始化界面组件
		rootLayout = (RelativeLayout) findViewById(R.id.acitivity_phone_connect_pane_rl);
		backButton = (Button) findViewById(R.id.activity_phone_connect_pane_back);
		titleText = (TextView) findViewById(R.id.activity_phone_connect_pane_center_tv);
		helpButton = (Button) findViewById(R.id.activity_phone_connect_pane_help_btn);
		iconView = (ImageView) findViewById(R.id.activity_phone_connect_pane_tv_phone);
		tvTab = (DrawableCenterTextView) findViewById(R.id.activity_phone_connect_pane_tv);
		phoneTab = (DrawableCenterTextView) findViewById(R.id.activity_phone_connect_pane_phone);
		tvTab.setOnClickListener(this);
		phoneTab.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.activity_phone_connect_pane_viewpager);
		pages = new ArrayList();
		currentPage = 0;
		// Touches only the two tab views, so it can run before the fragments exist.
		selectTab(true);
		tvFragment = new TvSearchFragment();
		phoneFragment = new DeviceListFragment();
		pages.add(tvFragment);pages.add(phoneFragment);
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), pages));
		viewPager.setCurrentItem(currentPage);
		// Swipes are reported to ConnectPageChangeListener, which is given this activity.
		viewPager.setOnPageChangeListener(new ConnectPageChangeListener(this));
		
		//回调监听设置
		backButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		//设置界面适配
		density = ScreenUtil.getWidthScale(this);
		screenWidth = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleHeight(rootLayout, screenWidth);
		ViewScaler.scale(backButton, density, screenWidth);
		ViewScaler.scale(titleText, density, screenWidth);
		ViewScaler.scale(helpButton, density, screenWidth);
		ViewScaler.scale(iconView, density, screenWidth);
		ViewScaler.scale(tvTab, density, screenWidth);
		ViewScaler.scale(phoneTab, density, screenWidth);
		
		//Set Listeners
		MyJniManager.getInstance().setNewInfoListener(this);
		MyJniManager.getInstance().setConnectListener(this);
		MyJniManager.getInstance().setGetNewGameListener(this);
	}
	@Override
	protected void onDestroy()
	{
		AdbInstaller.reset();
		// The callback is cleared after the reset, in the reverse order of onCreate.
		AdbInstaller.setCallback(null);
		super.onDestroy();
	}
	@Override
	public void onClick(View v)
	{
		Log.e("TAG", "id = " + v.getId());
		switch (v.getId())
		{
			case R.id.activity_phone_connect_pane_tv:
				selectTab(true);
				viewPager.setCurrentItem(0);
				break;
			case R.id.activity_phone_connect_pane_phone:
				selectTab(false);
				viewPager.setCurrentItem(1);
				break;
			case R.id.activity_phone_connect_pane_back:
				finish();
				break;
			case R.id.activity_phone_connect_pane_help_btn:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			default:
				break;
		}
	}
	/**
	 * true highlights the TV tab and dims the phone tab; false does the reverse. Each side sets
	 * the text color, background and left icon.
	 */
	void selectTab(boolean tv)
	{
		if (tv)
		{
			tvTab.setTextColor(Color.parseColor("#18b4ed"));
			tvTab.setBackgroundResource(R.drawable.phone_connect_tab_tv_select);
			Drawable drawable= this.getResources().getDrawable(R.drawable.tv);
			// setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to
			// the intrinsic minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			tvTab.setCompoundDrawables(drawable, null, null, null);
			phoneTab.setTextColor(Color.parseColor("#ffffff"));
			phoneTab.setBackgroundColor(Color.TRANSPARENT);
			drawable= this.getResources().getDrawable(R.drawable.phone_icon_select); 
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			phoneTab.setCompoundDrawables(drawable, null, null, null);
		}
		else
		{

			phoneTab.setTextColor(Color.parseColor("#18b4ed"));
			phoneTab.setBackgroundResource(R.drawable.phone_connect_tab_tv_select);
			Drawable drawable = this.getResources().getDrawable(R.drawable.phone_icon_nomal); 
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			phoneTab.setCompoundDrawables(drawable, null, null, null);
			tvTab.setTextColor(Color.parseColor("#ffffff"));
			tvTab.setBackgroundColor(Color.TRANSPARENT);
			drawable = this.getResources().getDrawable(R.drawable.tv_mormal); 
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			tvTab.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	/**
	 * Callbacks may arrive off the main thread. Every UI effect is posted to handler, which was
	 * built on the main thread together with the activity.
	 */
	@Override
	public final void onDeviceResult(DeviceInfo2 tvinfo, boolean startsvr)
	{
		Log.i("", "startService:" + startsvr);
		// The loading panel is posted only when the service was not started and the device reports
		// it is connecting. Every other combination is ignored.
		if (!startsvr && tvinfo.isConnecting())
		{
			handler.post(new ShowLoadingPanelRunnable(this));
		}
	}
	@Override
	public final void onConnectionChanged(boolean connected)
	{
		Log.i("", "startActivity:" + connected);
		if (!connected)
		{
			// Only a lost connection posts the error panel. A true value has no effect here.
			handler.post(new ShowErrorPanelRunnable(this));
		}
	}
	@Override
	public final void onBusyChanged(boolean busy)
	{
		Log.i("", "downLoaderInstall:" + busy);
		if (!busy)
		{
			// The empty panel is posted when busy turns false. Nothing is posted when it turns
			// true.
			handler.post(new ShowEmptyPanelRunnable(this));
		}
	}
	@Override
	public final void refreshState()
	{
		// Posts a list update with null, the same path onRemoved takes with the removed device.
		postTvInfo(null);
	}
	@Override
	public final void onAdded(DeviceInfo2 tvinfo)
	{
		handler.post(new DeviceUpdateRunnable(this, tvinfo));

	}
	/**
	 * Null or unavailable devices are ignored. Devices whose isXiaomi() is true open
	 * XiaomiActivity with the device in the "tvinfo" extra. All others show the init dialog and
	 * start AdbInstaller.install.
	 */
	public final void connectTv(DeviceInfo2 tvinfo)
	{
		if (tvinfo == null || !tvinfo.isAvailable())
		{
			return;
		}
		if (tvinfo.isXiaomi())
		{
			// show Xiaomi struct
			Intent intent = new Intent(this, XiaomiActivity.class);
			intent.putExtra("tvinfo", tvinfo);
			this.startActivity(intent);
		}
		else
		{
			// The dialog is reset and shown only if it is not already showing. Install is still
			// called on every tap that reaches this branch.
			if (deviceDialog != null && !deviceDialog.isShowing())
			{
				deviceDialog.setTvInfo(tvinfo);
				deviceDialog.resetState();
				deviceDialog.show();
				
			}
			// start install
			AdbInstaller.install(tvinfo, this);
		}
	}
	/**
	 * A device whose hall already runs is connected directly.
	 */
	public final void connectPhone(DeviceInfo2 tvinfo)
	{
		showInfoDialog(tvinfo);
	}
	@Override
	public final void onRemoved(DeviceInfo2 tvinfo)
	{
		postTvInfo(tvinfo);
	}
	private Handler handler = new Handler();
	/**
	 * Synchronized on the activity. The list update itself runs later on the main thread through
	 * TvListUpdateRunnable.
	 */
	private synchronized void postTvInfo(DeviceInfo2 tvinfo)
	{
		handler.post(new TvListUpdateRunnable(this,tvinfo));

	}
}
