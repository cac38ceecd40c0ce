/*
 * Shows one game's details and drives two actions from the bottom bar: pushing the game to the
 * connected TV, and handling it on the phone through a download status code. onCreate resolves
 * that status from the installed package, a downloaded package file or DownloadManager2. It stores
 * the status in both gameInfo and the manager, then sets the download button label from it. Clicks
 * dispatch on the status: 0 adds a task, 3 to 5 resume, 6 installs the file and 8 launches the
 * installed game. Later changes arrive through TvGameDetailDownloadListener (set in onStart),
 * TvGameDetailPackageReceiver (registered in onCreate) and onResult, which posts
 * TvGameDetailStateRunnable to uiHandler.
 */
package com.pelranor.mobconnector.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.GalleryAdapter;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.listener.StatusListener;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StatReporter;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;
import com.pelranor.tvdownloader.activity.DownLoaderActivity;
import com.pelranor.tvdownloader.download.FileUtils;

import java.util.List;
import com.solratra.baselib.utils.StringUtils;

/**
 * Detail screen for one game, taken from the "gameobj" extra. It pushes the game to the connected
 * TV and, for games with a download address, downloads, installs and launches it on the phone. The
 * download status lives in gameInfo via setDownloadState and is mirrored in DownloadManager2.
 */
public class TvGameDetailActivity extends BaseActivity implements View.OnClickListener,StatusListener {
	/**
	 * Created in onCreate before this activity is registered with MyJniManager, so callbacks from
	 * that registration find it set; runnables posted on it run on the main thread that created
	 * it.
	 */
	private Handler uiHandler;
	
	/**
	 * Deserialized from the "gameobj" extra; its download state is overwritten in onCreate and
	 * again by the reset paths in the download branch of onClick.
	 */
	GameInfo gameInfo;
	
	private TextView backButton;
	private TextView titleView;
	private ImageView iconView;
	private TextView nameView;
	private TextView typeView;
	private TextView versionView;
	private TextView developerView;
	private TextView sizeView;
	private TextView priceView;
	private TextView tagView;
	private TextView descView;
	private TextView statusView;
	private TextView extraView;
	private Gallery screenshotGallery;
	private LinearLayout bottomBar;
	DrawableCenterTextView pushButton;
	DrawableCenterTextView downloadButton;
	private GalleryAdapter galleryAdapter;
	private RelativeLayout rootLayout;

	private float screenWidth;
	private float densityScale;
	
	private TvGameDetailPackageReceiver packageReceiver;
	
	private DisplayImageOptions imageOptions;
	private FadeInImageListener imageListener;
	
	boolean isTvMode;
	
	private DownloadManager2 downloadManager;
	private TvGameDetailDownloadListener downloadListener;
	
	/**
	 * Maps a download status to the download button label: 0 gives the first-download label, 3, 4
	 * and 5 share the resume label, 6 gives the install label and 8 the play label. Any other
	 * value, such as 2 while a task runs, leaves the current text in place.
	 */
	private void updateButtonText(int status){
		switch (status) {
		case 0:
			downloadButton.setText("下载到手机");
			break;
		case 3:
		case 4:
		case 5:
			downloadButton.setText("继续下载");
			break;
		case 6:
			downloadButton.setText("安装到手机");
			break;
		case 8:
			downloadButton.setText("在手机上玩");
			break;
		default:
			break;
		}
	}

	/**
	 * Static, package-visible route to the private label update; it takes the activity explicitly
	 * so other classes in this package holding a reference to it can refresh the label.
	 */
	static void updateButtonText(TvGameDetailActivity activity, int status) {
		activity.updateButtonText(status);
	}
	
	
	/**
	 * Does not touch views on the calling thread but hands the result to TvGameDetailStateRunnable
	 * through uiHandler; the runnable's constructor takes info before status, unlike this method's
	 * parameter order.
	 */
	@Override
	public final void onResult(final int status, final String result,final int info) {
		uiHandler.post(new TvGameDetailStateRunnable(this,info, status, result));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Push button: first sends the game to the current TV when connected, then records a
		// statistic and decides whether to open a local play screen.
		case R.id.game_detail_bottom_push_btn:
			if (MyJniManager.getInstance().isConnected()) {
				DeviceInfo2 tvinfo = MyJniManager.getInstance().getCurInfo();
				// For a TV reporting root status 0, a type 1 game opens NoRoot instead, and
				// nothing is sent, reported or launched.
				if (tvinfo != null && tvinfo.getRootStatus()==0 && gameInfo.getAppType() == 1) {
					startActivity(new Intent(this,NoRoot.class));
					return;
				}
				// Serializes the game with toJson and sends it to the current TV's address and
				// port; getCurInfo is read again for each argument.
				MyJniManager.getInstance().sendGame(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), 1,gameInfo.toJson());
			}
			if (isTvMode) {
				StatReporter.getInstance().reportAction("7", "1", "1", gameInfo.getGameId()+"", gameInfo.getVersionCode()+"", gameInfo.getTvPackageName(), 1);
				// In TV mode a type 1 game with game root 0 never reaches the play screens. It
				// shows the game dialog for the first listed device whose type is not 1 and whose
				// package equals getTvPackageName, or connectDialog when none matches.
				if (gameInfo.getGameRoot()== 0&&gameInfo.getAppType() == 1) {
					boolean isMatch = false;
					List<DeviceInfo2> data = MyJniManager.getInstance().getTvInfos();
					for (int i=0;i<data.size();i++) {
						DeviceInfo2 info = data.get(i);
						if (info.getDeviceType() != 1 && info.getPackageName()!= null && info.getPackageName().equals(gameInfo.getTvPackageName())) {
							isMatch = true;
							showGameDialog(info);
							break;
						}
					}
					if (!isMatch) {
						connectDialog.show();
					}
					return;
				}
			}else {
				StatReporter.getInstance().reportAction("4", "1", "1", gameInfo.getGameId()+"", gameInfo.getVersionCode()+"", gameInfo.getTvPackageName(), 1);
				// Outside TV mode every type 1 game stops at loadingDialog, so PlayMouseActivity
				// below is reached only in TV mode with a nonzero game root.
				if (gameInfo.getAppType() == 1) {
					loadingDialog.show();
					return;
				}
			}
			 // App type selects the screen: 1 PlayMouseActivity, 2 PlayRedWhiteActivity, 3
			 // PlayJieJiActivity, 4 PlayPSPActivity. Any other type leaves intent null, and the
			 // click ends after the push and report.
			 Intent intent = null;
			if (gameInfo.getAppType() == 1) {
				intent = new Intent(TvGameDetailActivity.this, PlayMouseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pkg", gameInfo.getTvPackageName());
				intent.putExtras(bundle);
			}
			
			if (gameInfo.getAppType() == 3) {
				intent = new Intent(TvGameDetailActivity.this, PlayJieJiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pkg", gameInfo.getTvPackageName());
				bundle.putString("gameid", gameInfo.getGameId()+"");
				intent.putExtras(bundle);
			}
			if (gameInfo.getAppType() == 2) {
				intent = new Intent(TvGameDetailActivity.this, PlayRedWhiteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("gameparam", gameInfo.getGameParam()+"");
				// Type 2 also carries the whole GameInfo as a Serializable, besides the parameter
				// string and the id.
				bundle.putSerializable("gameinfo", gameInfo);
				bundle.putString("gameid", gameInfo.getGameId()+"");
				intent.putExtras(bundle);
			}
			if ( gameInfo.getAppType() == 4) {
				intent = new Intent(TvGameDetailActivity.this, PlayPSPActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pkg", gameInfo.getTvPackageName());
				bundle.putString("gameid", gameInfo.getGameId()+"");
				intent.putExtras(bundle);
			}
			if (intent != null) {
				startActivity(intent);
			}
			break;

		case R.id.game_detail_bottom_download_btn:
			String url = gameInfo.getApkUrl();
			// When StringUtils.isEmpty accepts the download address, only a toast shows and the status
			// is not consulted.
			if (StringUtils.isEmpty(url)) {
				Toast.makeText(this, "该游戏暂不支持手机下载", Toast.LENGTH_SHORT).show();
				break;
			}
			// The manager's status, keyed by the download address, decides the action rather than
			// gameInfo's own field; onCreate keeps the two in step when the screen opens.
			int status = downloadManager.getTaskStatus(gameInfo.getApkUrl());
			switch (status) {
			case 0:
				// Free space from StorageUtils2.getAvailableSize() is compared with getTvSize(), the value
				// shown as the size. Fresh downloads and resumes both stop when it is smaller.
				if(StorageUtils2.getAvailableSize() < gameInfo.getTvSize()){
					Toast.makeText(getApplicationContext(), "亲,下载空间不足", Toast.LENGTH_LONG).show();
					return;
				}
				// Status 0 adds a task without checking the running-task count, unlike resume
				// below.
				downloadManager.addTask(gameInfo, 1);
				break;
			case 2:
				Toast.makeText(this, "正在下载", Toast.LENGTH_SHORT).show();
				break;
			case 3:
			case 4:
			case 5:
				if(StorageUtils2.getAvailableSize() < gameInfo.getTvSize()){
					Toast.makeText(getApplicationContext(), "亲,下载空间不足", Toast.LENGTH_LONG).show();
					return;
				}
				// Resume is refused once more than three tasks are downloading: with four running
				// the toast shows, with three it goes ahead.
				if(downloadManager.getDownloadingTasks().size()>3){
					Toast.makeText(getApplicationContext(), "下载任务数达到上限,请到任务管理中心暂停其它下载", Toast.LENGTH_SHORT).show();
					return;
				}
				downloadManager.resumeTask(gameInfo.getApkUrl());
				break;
			case 6:
				// Status 6 installs from the package file path. A null path means the file is
				// gone, so the task is deleted and both gameInfo and the label fall back to 0.
				String apkpath = FileUtils2.getApkPath(gameInfo);
				if (apkpath == null) {
					Toast.makeText(getApplicationContext(), "亲,安装包丢失,请重新下载", Toast.LENGTH_LONG).show();
					downloadManager.deleteTask(gameInfo);
					gameInfo.setDownloadState(0);
					updateButtonText(0);
					return;
				}
				FileUtils.installByNormal(this, apkpath);
				break;
			case 8:
				// Status 8 launches the game through its launcher activity when isPackageAvilible
				// accepts the package in getPackageName(). Otherwise only a missing package file is
				// handled, and with the file present the tap does nothing.
				if(DownLoaderActivity.isPackageAvilible(TvGameDetailActivity.this, gameInfo.getPackageName())){
					PackageInfo pi = null;
					String pn = gameInfo.getPackageName();
					try {
						// A lookup failure leaves pi null and the launch is skipped without a
						// message.
						pi = getPackageManager().getPackageInfo(pn, 0);
					} catch (PackageManager.NameNotFoundException e) {
					}
					if (pi != null) {
						// launch the installed game through its launcher activity
						Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
						resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						resolveIntent.setPackage(pi.packageName);
						
						// The first launcher activity returned for this package is started in a
						// new task; if the query returns nothing, nothing starts.
						List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
						
						ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
						if (ri != null ) {
							String packageName = ri.activityInfo.packageName;
							String className = ri.activityInfo.name;
							Intent intent1 = new Intent(Intent.ACTION_MAIN);
							intent1.addCategory(Intent.CATEGORY_LAUNCHER);
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ComponentName cn = new ComponentName(packageName, className);
							
							intent1.setComponent(cn);
							startActivity(intent1);
						}
					}
				}else {
					// Package not installed: a missing file resets everything to status 0, as in
					// case 6.
					String apkpath1 = FileUtils2.getApkPath(gameInfo);
					if (apkpath1 == null) {
						Toast.makeText(getApplicationContext(), "亲,安装包丢失,请重新下载", Toast.LENGTH_LONG).show();
						downloadManager.deleteTask(gameInfo);
						gameInfo.setDownloadState(0);
						updateButtonText(0);
					}
				}
				break;
			default:
				break;
			}
			break;
		case R.id.game_detail_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_game_detail);
		downloadManager = DownloadManager2.getInstance();
		uiHandler = new Handler();
		// The launching intent must carry extras holding a GameInfo under "gameobj", as
		// getExtras() is used directly.
		gameInfo =(GameInfo) getIntent().getExtras().getSerializable("gameobj");
		// Status is resolved in priority order: an installed package (8) beats a downloaded
		// package file (6), which beats the stored task status. isPackageAvilible is not called when
		// StringUtils.isEmpty accepts getPackageName().
		if(StringUtils.isEmpty(gameInfo.getPackageName())?false:DownLoaderActivity.isPackageAvilible(TvGameDetailActivity.this, gameInfo.getPackageName())){
			downloadManager.setTaskStatus(gameInfo.getApkUrl(), 8);
			gameInfo.setDownloadState(8);
		}else if(FileUtils2.getApkPath(gameInfo)!=null){
			downloadManager.setTaskStatus(gameInfo.getApkUrl(), 6);
			gameInfo.setDownloadState(6);
		}else{
			// Neither installed nor on disk: a stored status 8 no longer matches reality, so its
			// task is deleted and 0 is used; any other stored value is taken as is.
			int ss = downloadManager.getTaskStatus(gameInfo.getApkUrl());
			if(ss == 8){
				downloadManager.deleteTask(gameInfo);
				ss = 0;
			}
			gameInfo.setDownloadState(ss);
		}
		// Records a statistic for opening this screen, with the game id, version code and TV
		// package name.
		StatReporter.getInstance().reportAction("3", "2", "1",gameInfo.getGameId()+"", gameInfo.getVersionCode()+"", gameInfo.getTvPackageName(), 1);
		rootLayout = (RelativeLayout) findViewById(R.id.game_detail_root_layout);
		backButton = (TextView) findViewById(R.id.game_detail_back_btn);
		titleView = (TextView) findViewById(R.id.game_detail_title_layout);
		iconView = (ImageView) findViewById(R.id.game_detail_exhibit_icon);
		nameView = (TextView) findViewById(R.id.game_detail_exhibit_name);
		typeView = (TextView) findViewById(R.id.game_detail_exhibit_type);
		versionView = (TextView) findViewById(R.id.game_detail_exhibit_version);
		developerView = (TextView) findViewById(R.id.game_detail_exhibit_developer);
		sizeView = (TextView) findViewById(R.id.game_detail_exhibit_size);
		priceView = (TextView) findViewById(R.id.game_detail_exhibit_price);
		tagView = (TextView) findViewById(R.id.game_detail_package_tag);
		descView = (TextView) findViewById(R.id.game_detail_package_desc);
		// Lets the introduction scroll inside its own TextView.
		descView.setMovementMethod(ScrollingMovementMethod.getInstance());
		statusView = (TextView) findViewById(R.id.game_detail_status_tag);
		extraView = (TextView) findViewById(R.id.game_detail_extraspace_tag);
		screenshotGallery = (Gallery) findViewById(R.id.game_detail_screenshot_layout);
		bottomBar = (LinearLayout) findViewById(R.id.game_detail_bottom_bar);
		pushButton = (DrawableCenterTextView) findViewById(R.id.game_detail_bottom_push_btn);
		downloadButton = (DrawableCenterTextView) findViewById(R.id.game_detail_bottom_download_btn);
		
		backButton.setOnClickListener(this);
		nameView.setText(gameInfo.getName());
		descView.setText(gameInfo.getIntroduction());
		versionView.setText(gameInfo.getTypeName());
		// The download button is shown and wired only when getApkUrl() passes StringUtils.isNotEmpty.
		// Otherwise only the relabelled push button shows.
		if(StringUtils.isNotEmpty(gameInfo.getApkUrl())){
			sizeView.setText(StorageUtils2.formatSize(gameInfo.getTvSize()));
			pushButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setOnClickListener(this);
		}else{
			sizeView.setText(StorageUtils2.formatSize(gameInfo.getTvSize()));
			pushButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			pushButton.setText("一键推送到电视");
		} 
		// The push button is wired in both branches, the download button only when an address
		// exists.
		pushButton.setOnClickListener(this);
		
		ImageConfigHolder holder = ImageConfigHolder.getInstance();
		imageOptions = holder.getDisplayOptions();
		imageListener = holder.getDataStore();
		
		// The icon loads asynchronously with the shared display options and listener from
		// ImageConfigHolder; screenshots come from gameInfo.getExtras() through GalleryAdapter.
		ImageLoader.getInstance().displayImage(gameInfo.getLogoUrl(), iconView, imageOptions,imageListener);
		galleryAdapter = new GalleryAdapter(this, gameInfo.getExtras());
		screenshotGallery.setAdapter(galleryAdapter);
		
		// Width and content-height scale factors, applied below to each view's size and margins so
		// the layout fits the screen.
		screenWidth = ScreenUtil.getWidthScale(this);
		densityScale = ScreenUtil.getContentHeightScale(this);
		
		ViewScaler.scaleHeight(rootLayout, densityScale);
		ViewScaler.scaleLayout(backButton, screenWidth, densityScale);
		ViewScaler.scaleLayout(titleView, screenWidth, densityScale);
		ViewScaler.scaleLayout(iconView, screenWidth, densityScale);
		ViewScaler.scaleLayout(nameView, screenWidth, densityScale);
		ViewScaler.scaleLayout(typeView, screenWidth, densityScale);
		ViewScaler.scaleLayout(versionView, screenWidth, densityScale);
		ViewScaler.scaleLayout(developerView, screenWidth, densityScale);
		ViewScaler.scaleLayout(sizeView, screenWidth, densityScale);
		ViewScaler.scaleWidth(priceView, screenWidth);
		ViewScaler.scaleMargins(priceView, screenWidth, densityScale);
		ViewScaler.scaleLayout(tagView, screenWidth, densityScale);
		ViewScaler.scaleLayout(descView, screenWidth, densityScale);
		ViewScaler.scaleWidth(statusView, screenWidth);
		ViewScaler.scaleMargins(statusView, screenWidth, densityScale);
		ViewScaler.scaleLayout(extraView, screenWidth, densityScale);
		ViewScaler.scaleHeight(screenshotGallery, densityScale);
		ViewScaler.scaleMargins(screenshotGallery, screenWidth, densityScale);
		ViewScaler.scaleHeight(bottomBar, densityScale);
		ViewScaler.scaleLayout(pushButton, screenWidth, densityScale);
		ViewScaler.scaleLayout(downloadButton, screenWidth, densityScale);
		
		// Package-added broadcasts only match a filter that declares the "package" data scheme;
		// they go to TvGameDetailPackageReceiver until onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addDataScheme("package");
		packageReceiver = new TvGameDetailPackageReceiver(this);
		registerReceiver(packageReceiver, intentFilter);
		// The label is set only after the status resolution above has stored the final value.
		updateButtonText(gameInfo.getDownloadState());
		
		
		// Registers this activity as MyJniManager's game-status listener, then, when connected,
		// asks the current TV about the game.
		MyJniManager.getInstance().setCheckGameStatueListener(this);
		if (MyJniManager.getInstance().isConnected()) {
			DeviceInfo2 tvinfo= MyJniManager.getInstance().getCurInfo();
			// Queries by TV package name when there is one; otherwise types other than 1 query
			// with the literal "pkg", and a type 1 game without a TV package sends no query.
			if (StringUtils.isNotEmpty(gameInfo.getTvPackageName())) {
				MyJniManager.getInstance().isInstalled(tvinfo.getIp(), tvinfo.getPort(), gameInfo.getGameId(),gameInfo.getAppType(), gameInfo.getTvPackageName());
			}else if(gameInfo.getAppType() != 1){
				MyJniManager.getInstance().isInstalled(tvinfo.getIp(), tvinfo.getPort(), gameInfo.getGameId(),gameInfo.getAppType(), "pkg");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate and with setListener in onStart.
		unregisterReceiver(packageReceiver);
		downloadManager.removeListener(downloadListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new listener is made on every start and handed to the manager, replacing the field's
		// previous value.
		downloadListener = new TvGameDetailDownloadListener(this);
		downloadManager.setListener(downloadListener);
	}
	
}
