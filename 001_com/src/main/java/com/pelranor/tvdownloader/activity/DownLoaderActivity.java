/*
 * Downloads an APK, installs it and then starts a fixed companion package, using a small progress
 * view and one button. onCreate registers a package-install receiver, builds the view, attaches a
 * listener to the shared DownloadManager and then runs checkFile. checkFile either launches the
 * companion app, installs an APK already on disk, resumes a partial download, or clears the folder
 * and asks the server for the download URL before queuing a new task. Listener callbacks update
 * the view and start the installer when the download finishes. When the installed package matches,
 * the receiver deletes the temp folder, drops the task, launches the app and closes this activity.
 */
package com.pelranor.tvdownloader.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.tvdownloader.R;
import com.pelranor.tvdownloader.download.ConfigView;
import com.pelranor.tvdownloader.download.DensityUtil;
import com.pelranor.tvdownloader.download.DeviceInfo;
import com.pelranor.tvdownloader.download.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.solratra.baselib.download.DownLoadListener;
import com.solratra.baselib.download.DownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoaderActivity extends Activity implements View.OnClickListener {
	/**
	 * Default download URL. checkFile may replace it with the server's value, and it is also the
	 * key for every DownloadManager task query.
	 */
	private String tvuurl = "http://files.example/client_beta.apk";
	private String jsonUrl = "http://portal.example/download.jsp";
	/**
	 * Every download lands in this folder. checkFile deletes it before a fresh download, and the
	 * receiver removes it after install.
	 */
	private String desturl = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/tvutemp";
	private String desturlrename = desturl + "/target.tmp";
	private String apkname = "target";
	private DownloadManager instance;
	private int btnState;
	private Button down_btn;
	private ImageView down_line;
	private ImageView down_circle;
	private TextView down_progress, down_tv1;
	private RelativeLayout down_circle_layout;
	private String remoteip;
	private Handler handler;
	/**
	 * Package looked for at startup and matched in the install broadcast.
	 */
	private static final String TVUPKGNAME = "com.pelranor.tvconnector";
	private AppInstallReceiver appInstallReceiver;
	private int ip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取设备信息
		DeviceInfo.getInstance().init(this);
		handler = new Handler();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme( "package");
		appInstallReceiver = new AppInstallReceiver();
		registerReceiver(appInstallReceiver, filter);
		init();
		downLoadManage();
		checkFile();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(appInstallReceiver);
	}
	/**
	 * Switches the view to its finished state and focuses the button so a remote or D-pad can
	 * press it at once.
	 */
	private void installReady() {
		down_circle.clearAnimation();
		down_btn.setText("点击安装");
		down_progress.setText("100%");
		down_tv1.setText("下载完成,是否立即安装");
		down_btn.setVisibility(View.VISIBLE);
		down_btn.requestFocus();
	}
	/**
	 * Runs on the UI thread. If the companion package is installed it only launches it; otherwise
	 * the folder contents choose between install, resume and a fresh download.
	 */
	private void checkFile() {
		boolean packageAvilible = isPackageAvilible(this, TVUPKGNAME);
		if(packageAvilible){
			startAppByPackageName(TVUPKGNAME);
			return;
		}
		File dir = new File(desturl);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			// The first .apk found wins and stops the scan, so a leftover APK is installed without
			// any network check.
			for (File file : files) {
				if (file.getName().endsWith(".apk")) {
					installReady();
					btnState = 1;
					FileUtils.installByNormal(this, file.getAbsolutePath());
					return ;
				} else if (file.getName().endsWith(".download")) {
					if (instance.isInDownloadTask(tvuurl)) {
						instance.pauseTask(tvuurl);
						instance.continueTask(tvuurl);
						return ;
					}
					else if (instance.isInPauseTask(tvuurl)) {
						instance.continueTask(tvuurl);
						return ;
					}

				}
			}
		}
		// The folder is cleared before every new download, so an old partial file cannot mix with
		// the new one.
		FileUtils.deleteFile(dir);
		// The URL lookup blocks on the network, so it runs off the UI thread; device details from
		// DeviceInfo go in the query string.
		new Thread() {
			public void run() {
				try {
					String jsonUrl = DownLoaderActivity.this.jsonUrl + "?" + DeviceInfo.getInstance().toNetString();
					System.out.println("switch url = " + jsonUrl);
					URL myFileUrl = new URL(jsonUrl);
					URLConnection ucon = myFileUrl.openConnection();
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current = 0;
					// Reads one byte at a time into a buffer that grows from 1024 bytes until the
					// stream ends.
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
					bis.close();
					String json = new String(baf.toByteArray(), "UTF-8").trim();
					Log.e("TAG", "json = " + json);
					JSONObject jsonObject = new JSONObject(json);
					// tvuurl is only replaced when the key is present and not null. Any exception
					// keeps the earlier URL.
					if(!jsonObject.isNull("downTvuUrl")){
						tvuurl = jsonObject.getString("downTvuUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Always posted, even after a failure, so a download starts with whichever URL is
				// set. Handler posts it back to the UI thread, where the manager calls were made.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The file name apkname plus ".apk" must match the path that
						// downloadFinish installs from.
						instance.addTask(tvuurl, desturl, apkname + ".apk");
					}
				});
			};
		}.start();

	}

	/**
	 * Inflates the layout by hand so each view can be resized by the density scale. For example, a
	 * scaleX of 0.5 gives a 960 by 270 window.
	 */
	private void init() {
		DensityUtil.getInstance().init(this);
		View view = View.inflate(this, R.layout.dialog_down, null);
		down_line = (ImageView) view.findViewById(R.id.down_line);
		down_circle_layout = (RelativeLayout) view.findViewById(R.id.down_circle_layout);
		down_circle = (ImageView) view.findViewById(R.id.down_circle);
		down_tv1 = (TextView) view.findViewById(R.id.down_tv1);
		down_progress = (TextView) view.findViewById(R.id.down_progress);
		down_btn = (Button) view.findViewById(R.id.down_btn_fail);
		down_btn.setOnClickListener(this);
		View down_layout = view.findViewById(R.id.down_layout);

		float scaleX = DensityUtil.getInstance().getScaleX();
		ConfigView.setLayoutParams(down_circle, scaleX);
		ConfigView.setLayoutParams(down_tv1, scaleX);
		ConfigView.setLayoutParams(down_progress, scaleX);
		ConfigView.setLayoutParams(down_btn, scaleX);
		ConfigView.setLayoutParams(down_layout, scaleX);
		ConfigView.setLayoutParams(down_circle_layout, scaleX);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.search_anim);
		down_circle.setAnimation(animation);
		WindowManager.LayoutParams wmParams = DensityUtil.getInstance().getWmParams();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wmParams); 
		lp.width = (int) (1920 * scaleX);
		lp.height = (int) (540 * scaleX);
		setContentView(view, lp);
	}

	/**
	 * Only addDownLoad posts through the handler. The other callbacks change views directly, so
	 * they depend on the manager calling them on the UI thread.
	 */
	private void downLoadManage() {
		instance = DownloadManager.getInstance(this);
		instance.setListener(new DownLoadListener() {

			@Override
			public void downloding(String url, String speed, String progress, long totalsize,
					long downsize) {
				down_progress.setText(progress + "%");
			}

			@Override
			public void downloadFinish(String url) {
				installReady();
				btnState = 1;
				// Rebuilds the same path that addTask was given in checkFile.
				FileUtils.installByNormal(DownLoaderActivity.this, desturl + "/" + apkname + ".apk");
			}

			@Override
			public void addDownLoad(String url, boolean isnew) {
				Log.e("TAG", "add");
				handler.post(new Runnable() {

					@Override
					public void run() {
						down_btn.setVisibility(View.GONE);
						down_tv1.setText("正在下载厅游电视客户端...");
						Animation animation = AnimationUtils.loadAnimation(DownLoaderActivity.this, R.anim.search_anim);
						down_circle.setAnimation(animation);
					}
				});
			}

			@Override
			public void downloadFail(String url, Throwable error) {
				down_tv1.setText("下载异常，请重新下载");
				down_circle.clearAnimation();
				down_btn.setVisibility(View.VISIBLE);
				down_btn.requestFocus();
				// For an EBUSY error the task is deleted, so the next button press starts a fresh
				// download. For other errors the task stays so that checkFile can resume it.
				if(error.getMessage() != null && error.getMessage().contains("EBUSY")){
					instance.deleteTask(url);
				}
			}
		});
	}
	/**
	 * Returns false if the package is missing or has no launcher activity. Otherwise it starts the
	 * first launcher activity found, in a new task, and returns true.
	 */
	public boolean startAppByPackageName(String packageName) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pi != null){
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
            // a package may have no launcher activity
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if(ri != null){
                String packageN = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageN, className);
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }   
        }
        return false;
    }
	/**
	 * Scans every installed package for an exact name match. A null context throws instead of
	 * returning false.
	 */
	public static boolean isPackageAvilible(Context context, String pkgname) {
		if (context == null) throw new IllegalArgumentException();
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if(pinfo != null){
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pkgname.equals(pn)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Compares the full class name of each running service with the argument.
	 */
	private boolean isServiceRunning(String servic) {
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo serviceInfo : activityManager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (servic.equals((serviceInfo.service.getClassName())))
				return true;
		}
		return false;
	}
	

	/**
	 * The single button serves both retry and install. It resets the view to the downloading state
	 * and runs checkFile again, which picks the right action from the folder contents.
	 */
	@Override
	public void onClick(View v) {
		down_btn.setVisibility(View.GONE);
		down_tv1.setText("正在下载厅游电视客户端...");
		Animation animation = AnimationUtils.loadAnimation(DownLoaderActivity.this, R.anim.search_anim);
		down_circle.setAnimation(animation);
		checkFile();
	}
	

	/**
	 * Asks for one running task and returns the package of its top activity.
	 */
	public String getTopPkg() {
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		ComponentName componentName = runningTasks.get(0).topActivity;
		return componentName.getPackageName();
	}
	/**
	 * Reacts only when the package added is the companion package; other installs are ignored.
	 */
	class AppInstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				String packageName = intent.getData().getSchemeSpecificPart();
				if (packageName.equals(TVUPKGNAME)) {
					File file = new File(desturl);
					// The folder is renamed with the current millisecond count appended before it
					// is deleted, so the original path is free at once.
					File file2 = new File(file.getAbsolutePath() + System.currentTimeMillis());
					file.renameTo(file2);
					FileUtils.deleteSDCardFolder(file2);
					// Removes the finished task so the manager stops tracking this URL.
					instance.deleteTask(tvuurl );
					startAppByPackageName(packageName);
					DownLoaderActivity.this.finish();
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent is given each resume and pause so it can track sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
