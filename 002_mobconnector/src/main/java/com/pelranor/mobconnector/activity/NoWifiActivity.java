/*
 * Shown while Wi-Fi is unavailable. onCreate registers a WifiReciver for connectivity broadcasts,
 * built on a NoWifiMessageHandler, and onDestroy unregisters it. A settings button opens the
 * system settings, back opens an ExitDialog, and the app's version name is displayed.
 */
package com.pelranor.mobconnector.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.com.WifiReciver;
import com.pelranor.mobconnector.view.ExitDialog;

public class NoWifiActivity extends BaseActivity implements View.OnClickListener {
	private TextView versionText;
	private Button settingsButton;
	private BroadcastReceiver wifiReceiver;
	private Handler wifiHandler = new NoWifiMessageHandler(this);
	private ExitDialog exitDialog;

	/**
	 * Falls back to "1.0.1" when the package lookup throws NameNotFoundException.
	 */
	private String getAppVersion() {
		String versionName = "1.0.1";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * The dialog is built on the first back press and reused. super is not called, so the default
	 * finish on back does not happen here.
	 */
	@Override
	public void onBackPressed() {
		if (exitDialog == null) {
			exitDialog = new ExitDialog(this);
		}

		exitDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingsButton:
			try {
				// API levels above 10 open the general settings screen and older ones the wireless
				// settings. Any failure, such as no activity to handle the intent, shows a toast
				// asking the user to turn on Wi-Fi manually.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent("android.settings.SETTINGS"));
				} else {
					startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
				}
			} catch (Exception e) {
				Toast.makeText(this, "请手动打开wifi", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_wifi);

		versionText = (TextView) findViewById(R.id.versionText);

		settingsButton = (Button) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(this);

		wifiReceiver = new WifiReciver(wifiHandler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver, intentFilter);

		String version = getAppVersion();
		versionText.setText(version);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate so the receiver is released with the activity.
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		NetworkInfo wifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A phone with no Wi-Fi info has none to read.
		if (wifi != null)
			wifi.isConnected();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
