/*
 * Builds a scaled, dimmed and non-cancelable dialog that offers a game's download or the hand-buy
 * page, and logs statistics actions. The constructor matches the game's download state with the
 * installed packages, the cached package file and the task status in DownloadManager2. It writes
 * the result into gameInfo's downloadState, which the download button's click handler then
 * switches on to start, resume, reinstall or re-queue the task. The close and hand-buy buttons
 * both finish the host activity.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StatReporter;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.tvdownloader.activity.DownLoaderActivity;
import com.pelranor.tvdownloader.download.FileUtils;
import com.solratra.baselib.utils.StringUtils;

public final class GameDownloadDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Activity activity;
	private GameInfo gameInfo = null;
	/**
	 * Set by the caller. When false, the state is never checked, the button says downloads are not
	 * supported, and its clicks are ignored.
	 */
	private boolean canDownload = false;
	private String statParam;
	private DownloadManager2 downloadManager;
	
	/**
	 * True only when the package name is non-empty and that package is found on the device.
	 */
	private boolean installed;
	
	public GameDownloadDialog(Activity activity,GameInfo gameInfo,String statParam,boolean canDownload) {
		super(activity,R.style.Translucent_NoTitle);
		
		WindowManager.LayoutParams wl = this.getWindow().getAttributes();
		// dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added right after.
		wl.dimAmount=0.7f;//设置透明涂灰  
		this.getWindow().setAttributes(wl);  
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
		this.gameInfo = gameInfo;
		this.activity = activity;
		this.canDownload = canDownload;
		// Back presses do not close this dialog, so it only goes away through its own buttons.
		this.setCancelable(false);
		this.statParam = statParam;
		// The constructor's report sends an empty string when statParam is null. The hand-buy
		// report in onClick passes statParam as it is.
		String fromP = "";
		View content = View.inflate(activity, R.layout.game_download_dialog, null);
		if(statParam != null){
			fromP  = statParam;
		}
		StatReporter.getInstance().reportAction("3", "2", "2", fromP, "0", "",
				1);
		
		downloadManager = DownloadManager2.getInstance();
		// Always uses the landscape-style scale pair, unlike ConnectDialog, which picks its pair
		// by orientation.
		float sw = ScreenUtil.getWidthByDesignHeight(activity);
		float sh = ScreenUtil.getHeightByDesignWidth(activity);
		RelativeLayout root = (RelativeLayout) content.findViewById(R.id.exitgame_viewgroup);
		ImageView back_content = (ImageView) content.findViewById(R.id.back_content);
		ImageView back_top_left = (ImageView) content.findViewById(R.id.back_top_left);
		ImageView back_top = (ImageView) content.findViewById(R.id.back_top);
		ImageView back_top_right = (ImageView) content.findViewById(R.id.back_top_right);
		ImageView back_left = (ImageView) content.findViewById(R.id.back_left);
		ImageView back_mid = (ImageView) content.findViewById(R.id.back_mid);
		ImageView back_right = (ImageView) content.findViewById(R.id.back_right);
		ImageView back_bottom_left = (ImageView) content.findViewById(R.id.back_bottom_left);
		ImageView back_bottom = (ImageView) content.findViewById(R.id.back_bottom);
		ImageView back_bottom_right = (ImageView) content.findViewById(R.id.back_bottom_right);
		ImageView back_top_tip_left = (ImageView) content.findViewById(R.id.backtitle_left);
		ImageView back_top_tip_mid = (ImageView) content.findViewById(R.id.backtitle_mid);
		ImageView back_top_tip_right = (ImageView) content.findViewById(R.id.backtitle_right);
		ImageView back_left_bot = (ImageView) content.findViewById(R.id.back_left_bot);
		ImageView back_bottom_left_bot = (ImageView) content.findViewById(R.id.back_bottom_left_bot);
		ImageView back_top_right_bot = (ImageView) content.findViewById(R.id.back_top_right_bot);
		//其余图片按同样比例缩放
		int[] decorIds = {R.id.tuichu17, R.id.tuichu18, R.id.tuichu19, R.id.tuichu20,
				R.id.tuichu21, R.id.tuichu22, R.id.tuichu23, R.id.tuichu24, R.id.tuichu25,
				R.id.tuichu26, R.id.tuichu27, R.id.tuichu28};
		ImageView closeView = (ImageView) content.findViewById(R.id.xiazaiguanbi);
		TextView name = (TextView) content.findViewById(R.id.name);
		ImageView icon = (ImageView) content.findViewById(R.id.exitgame_ad_dikuang1);
		ImageView star = (ImageView) content.findViewById(R.id.star);
		TextView introduce = (TextView) content.findViewById(R.id.introduce);
		Button handbuy = (Button) content.findViewById(R.id.handbuy);
		Button gameIt = (Button) content.findViewById(R.id.playGame);
		ImageView playBtn = (ImageView) content.findViewById(R.id.play);
		
		ViewScaler.scaleLayout(back_content, sw, sh);
		ViewScaler.scaleLayout(back_top_left, sw, sh);
		ViewScaler.scaleLayout(back_top, sw, sh);
		ViewScaler.scaleLayout(back_top_right, sw, sh);
		ViewScaler.scaleLayout(back_left, sw, sh);
		ViewScaler.scaleLayout(back_mid, sw, sh);
		ViewScaler.scaleLayout(back_right, sw, sh);
		ViewScaler.scaleLayout(back_bottom_left, sw, sh);
		ViewScaler.scaleLayout(back_bottom, sw, sh);
		ViewScaler.scaleLayout(back_bottom_right, sw, sh);
		ViewScaler.scaleLayout(back_top_tip_left, sw, sh);
		ViewScaler.scaleLayout(back_top_tip_mid, sw, sh);
		ViewScaler.scaleLayout(back_top_tip_right, sw, sh);
		ViewScaler.scaleLayout(back_left_bot, sw, sh);
		ViewScaler.scaleLayout(back_bottom_left_bot, sw, sh);
		ViewScaler.scaleLayout(back_top_right_bot, sw, sh);
		// The twelve decor images get the same sw and sh as the named pieces above.
		for (int decorId : decorIds) {
			ViewScaler.scaleLayout((ImageView) content.findViewById(decorId), sw, sh);
		}
		ViewScaler.scaleLayout(closeView, sw, sh);
		ViewScaler.scaleLayout(name, sw, sh);
		ViewScaler.scaleLayout(introduce, sw, sh);
		ViewScaler.scaleLayout(icon, sw, sh);
		ViewScaler.scaleLayout(star, sw, sh);
		ViewScaler.scaleLayout(handbuy, sw, sh);
		ViewScaler.scaleLayout(gameIt, sw, sh);
		ViewScaler.scaleLayout(playBtn, sw, sh);
	
		// The root goes through scaleSize, while every child goes through scaleLayout.
		ViewScaler.scaleSize(root, sw, sh);
		
		//任务状态 8:已安装, 6:安装包已下载, 0:未开始
		if(this.canDownload && gameInfo != null){
			// The package name is checked and apkUrl serves as the task key.
			// Without a package name, downloadState keeps whatever gameInfo already holds.
			if(StringUtils.isNotEmpty(gameInfo.getPackageName())){
				this.installed = DownLoaderActivity.isPackageAvilible(activity, gameInfo.getPackageName());
				// An installed game is recorded as status 8 both in the manager and on gameInfo.
				if(installed ){
					downloadManager.setTaskStatus(gameInfo.getApkUrl(),8);
					gameInfo.setDownloadState(8);
				}else{
					//判断缓存文件是否存在,如果存在将缓存文件的任务状态修改为下载成功,否则获取该游戏的任务状态
					if(FileUtils2.getApkPath(gameInfo)!=null){
						 	// A package file already on disk counts as downloaded (status 6),
						 	// whatever status the manager held for that URL.
						 	downloadManager.setTaskStatus(gameInfo.getApkUrl(), 6);
						 	gameInfo.setDownloadState(6);
					}else{
						int status = downloadManager.getTaskStatus(gameInfo.getApkUrl());
						// A stored 8 without the package installed means the game was removed
						// since then. The task is deleted and the status goes back to 0, so a
						// click starts a new download.
						if(status == 8){
							status = 0;
							downloadManager.removeTask(gameInfo);
						}
						// downloadState carries the task status that onClick switches on.
						gameInfo.setDownloadState(status);
					}
				}
				
			}
		}
		
		// This label check comes after the state check and repeats the guard that onClick uses, so
		// a button labelled "download not supported" never acts. Example: canDownload true but an
		// empty apkUrl also gives this label.
		if(!this.canDownload || this.installed || StringUtils.isEmpty(gameInfo.getApkUrl())){
	    	gameIt.setText("暂不支持下载");
			gameIt.setBackgroundResource(R.drawable.xiazai_bg2);
			gameIt.setTextColor(activity.getResources().getColor(R.color.black));
		}else{
			gameIt.setText("免费下载游戏");
			gameIt.setTextColor(activity.getResources().getColor(R.color.text2));
		}
		closeView.setOnClickListener(this);
		handbuy.setOnClickListener(this);
		gameIt.setOnClickListener(this);
		this.setContentView(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiazaiguanbi:
			// Closing also finishes the host activity, so the dialog never leaves its host open
			// behind it.
			this.dismiss();
			activity.finish();
			break;
		case R.id.handbuy:
			// Action "7" logs the hand-buy click, and the URL from SwitchInfo is then opened with
			// ACTION_VIEW.
			StatReporter.getInstance().reportAction("7", "2", "2", statParam, "0", "",
					1);

			Intent intent = new Intent();
			intent.setData(Uri.parse(SwitchInfo.getInstance()
					.getHandBuyUrl()));
			intent.setAction(Intent.ACTION_VIEW);
			activity.startActivity(intent);
			activity.finish();
			break;
		case R.id.playGame:
			// Same conditions as the "free download" label in the constructor, so a
			// disabled-looking button never starts a task.
			if(this.canDownload && !this.installed && gameInfo != null && StringUtils.isNotEmpty(gameInfo.getApkUrl())){
				
				int status = gameInfo.getDownloadState();
				switch (status) {
				// Status 0 queues the task, confirms with an "added to download list" toast and
				// closes the host.
				case 0:
					downloadManager.startTask(gameInfo, 2);
					Toast.makeText(activity, "已加入下载列表",Toast.LENGTH_SHORT).show();
					activity.finish();
					break;
				// Status 2 only reports that the download is in progress.
				case 2:
					Toast.makeText(activity, "正在下载",Toast.LENGTH_SHORT).show();
					activity.finish();
					break;
				case 3:
				case 4:
				case 5:
					// For statuses 3 to 5, the file is looked up by game id. Without it, the task
					// is deleted and started fresh, and the host stays open. With it, the existing
					// task resumes.
					if(FileUtils2.getApkPath(gameInfo.getGameId())==null){
						downloadManager.removeTask(gameInfo);
						downloadManager.startTask(gameInfo, 2);
						return;
					}
					downloadManager.resumeTask(gameInfo.getApkUrl());
					break;
				case 6:
					// The file is looked up again because it can disappear after the dialog
					// opened. A missing file resets downloadState to 0 and queues the download again.
					String filename = FileUtils2.getApkPath(gameInfo);
					if(filename == null){
						Toast.makeText(activity, "亲,安装包丢失,重新加入下载",Toast.LENGTH_LONG).show();
						downloadManager.removeTask(gameInfo);
						gameInfo.setDownloadState(0);
						downloadManager.startTask(gameInfo, 2);
						activity.finish();
						return;
					}
					// Hands the found package file to the normal installer, and the host activity
					// stays open.
					FileUtils.installByNormal(activity, filename);
					break;
				// Any other status, 8 included, does nothing here.
				default:
					break;
				}
			}
			break;
		}
	}
}
