/*
 * Shows one game's detail page from a GameInfo passed in the launching intent, and drives a single
 * download button through the download, install and launch cycle. onCreate first works out the
 * game's state from the installed packages, then from a downloaded APK, then from the
 * DownloadManager2 task table. It stores that state in gameInfo and renders the matching button
 * text. A download listener and a package-added receiver are registered in onCreate and released
 * in onDestroy; both are given this activity. Button text is set only through updateDownloadText,
 * so every state change goes through the same status-to-label switch.
 */
package com.pelranor.mobconnector.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.GalleryAdapter;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StatReporter;
import com.pelranor.mobconnector.view.DrawableCenterTextView;
import com.pelranor.tvdownloader.activity.DownLoaderActivity;
import com.solratra.baselib.utils.StringUtils;

public class PhoneGameDetailActivity extends BaseActivity {
  
  private TextView            backButton;
  private TextView            titleText;
  private ImageView           coverImage;
  private TextView            nameText;
  private TextView            typeText;
  private TextView            tipsText;
  private TextView            infoText;
  private TextView            sizeText;
  private TextView            levelText;
  private TextView            maxPlayersText;
  private TextView            introText;
  private TextView            hintText;
  private TextView            footerText;
  private Gallery             screenshotGallery;
  private RelativeLayout      bottomBar;
  /**
   * Package-private, as are gameInfo and downloadManager, so any class in this package holding the
   * activity can read them.
   */
  DrawableCenterTextView      downloadButton;
  private float       widthScale;
  private float       heightScale;
  
  private RelativeLayout      rootLayout;
  /**
   * Set once in onCreate from the intent extra; its download state is the status the button label
   * is built from.
   */
  GameInfo              gameInfo;
  DownloadManager2     downloadManager;
  private DisplayImageOptions displayOptions; // 封面的展示方式
  private GalleryAdapter            galleryAdapter;
  private FadeInImageListener  imageListener;
  private PhoneGameDetailPackageReceiver packageReceiver;
  private PhoneGameDownloadListener downloadListener;

  /**
   * Maps a download status code to the button label; codes not listed, such as 1 and 7, fall to
   * the default label saying phone download is not supported yet. Example: status 2 with progress
   * 40 shows the downloading text ending in 40%.
   */
  private void updateDownloadText(int status) {
    StringBuilder downloadText = new StringBuilder();
    switch (status) {
    case 0:
      downloadText.append("下载到手机随身玩");
      break;
    case 2:
      // Progress is read from gameInfo when the call happens, not passed in, so the percentage
      // shown is whatever gameInfo holds at that moment.
      downloadText.append("游戏正在下载 完成:").append(gameInfo.getProgress()).append("%");
      break;
    case 3:
    // Statuses 3, 4 and 5 share one continue-download label.
    case 4:
    case 5:
      downloadText.append("继续下载");
      break;
    case 6:
      // 6 offers one-tap install of the downloaded APK; 8 offers one-tap launch of the installed
      // game.
      downloadText.append("游戏已下载,点击一键安装");
      break;
    case 8:
      downloadText.append("游戏已安装,点击一键启动");
      break;
    default:
      downloadText.append("暂不支持手机下载");
    }
    downloadButton.setText(downloadText.toString());
  }

  /**
   * Static entry points for code holding the activity reference; both delegate to
   * updateDownloadText the same way, so the two names behave identically.
   */
  static void updateButtonState(PhoneGameDetailActivity activity, int status) {
    activity.updateDownloadText(status);
  }

  static void updateButtonText(PhoneGameDetailActivity activity, int status) {
    activity.updateDownloadText(status);
  }
  
  /**
   * Starts the first launcher activity declared by pkgName. A missing package is logged and
   * ignored, and a package with no launcher activity does nothing, so callers get no signal of
   * failure.
   */
  public final void launchGame(final String pkgName) {
    PackageManager pm = null;
    PackageInfo tpi = null;
    try {
      pm = this.getPackageManager();
      tpi = pm.getPackageInfo(pkgName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // tpi stays null only when getPackageInfo threw, so this is the not-installed exit.
    if (tpi == null) {
      return;
    }
    Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
    intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
    intentToResolve.setPackage(tpi.packageName);
    // Only MAIN/LAUNCHER activities inside that package match; if several match, the first in the
    // returned list is used.
    List<ResolveInfo> ris = pm.queryIntentActivities(intentToResolve, 0);
    ResolveInfo ri = ris.isEmpty() ? null : ris.iterator().next();
    if (ri != null) {
      final String packageName = ri.activityInfo.packageName;
      final String className = ri.activityInfo.name;
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      // NEW_TASK lets the game start in its own task rather than on this app's back stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      final ComponentName cn = new ComponentName(packageName, className);
      intent.setComponent(cn);
      this.startActivity(intent);
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gamedetail);
    downloadManager = DownloadManager2.getInstance();
    // Requires the launching intent to carry extras with a GameInfo under "gameobj"; without
    // extras this throws a NullPointerException, and every later step reads gameInfo.
    gameInfo = (GameInfo) this.getIntent().getExtras().getSerializable("gameobj");

    // 是否已安装
    if (!StringUtils.isEmpty(gameInfo.getPackageName()) && DownLoaderActivity.isPackageAvilible(this, gameInfo.getPackageName())) {
      downloadManager.setTaskStatus(gameInfo.getApkUrl(), 8);
      gameInfo.setDownloadState(8);
      // 再判断是否存在
    } else if (FileUtils2.getApkPath(gameInfo) != null) {
      downloadManager.setTaskStatus(gameInfo.getApkUrl(), 6);
      gameInfo.setDownloadState(6);
    } else {
      int ret = downloadManager.getTaskStatus(gameInfo.getApkUrl());
      // A stored 8 reaching this branch means the package is not installed and no APK was found,
      // so the stale task is dropped and the game starts over at 0.
      if (ret == 8) {
        downloadManager.removeTask(gameInfo);
        ret = 0;
      }
      gameInfo.setDownloadState(ret);
      
    }

    // 添加回调
    downloadListener = new PhoneGameDownloadListener(this);
    // Kept in a field because onDestroy must remove this same instance.
    downloadManager.setListener(downloadListener);

    // Holds the package name despite its name; the stat report receives it as its sixth argument.
    final String gameId = gameInfo.getPackageName();

    // Reports with the numeric game id and version code converted to strings, plus the package
    // name and fixed codes.
    StatReporter.getInstance().reportAction("3", "2", "1", gameInfo.getGameId() + "", gameInfo.getVersionCode() + "", gameId, 1);
    rootLayout = (RelativeLayout) findViewById(R.id.detail_rootlayout);
    backButton = (TextView) findViewById(R.id.text_back);
    titleText = (TextView) findViewById(R.id.text_title);
    coverImage = (ImageView) findViewById(R.id.image_cover);
    nameText = (TextView) findViewById(R.id.text_name);
    typeText = (TextView) findViewById(R.id.text_type);
    tipsText = (TextView) findViewById(R.id.text_tips);
    infoText = (TextView) findViewById(R.id.text_info);
    sizeText = (TextView) findViewById(R.id.text_size);
    levelText = (TextView) findViewById(R.id.text_level);
    maxPlayersText = (TextView) findViewById(R.id.text_maxplayers);
    introText = (TextView) findViewById(R.id.text_introduction);
    hintText = (TextView) findViewById(R.id.text_hint);
    footerText = (TextView) findViewById(R.id.text_footer);
    screenshotGallery = (Gallery) findViewById(R.id.gallery_screenshot);
    bottomBar = (RelativeLayout) findViewById(R.id.detail_bottombar);
    downloadButton = (DrawableCenterTextView) findViewById(R.id.button_download);
    
    backButton.setOnClickListener(new PhoneGameBackClickListener(this));
    
    // Root, gallery and bottom bar are scaled in height only, while levelText and hintText get
    // text size and margins scaled instead of a full scaleView.
    widthScale = ScreenUtil.getWidthScale(this);
    heightScale = ScreenUtil.getHeightScale(this);
    ViewScaler.scaleHeight(rootLayout, heightScale);
    ViewScaler.scaleView(backButton, widthScale, heightScale);
    ViewScaler.scaleView(titleText, widthScale, heightScale);
    ViewScaler.scaleView(coverImage, widthScale, heightScale);
    ViewScaler.scaleView(nameText, widthScale, heightScale);
    ViewScaler.scaleView(typeText, widthScale, heightScale);
    ViewScaler.scaleView(tipsText, widthScale, heightScale);
    ViewScaler.scaleView(infoText, widthScale, heightScale);
    ViewScaler.scaleView(sizeText, widthScale, heightScale);
    ViewScaler.scaleTextSize(levelText, widthScale);
    ViewScaler.scaleMargin(levelText, widthScale, heightScale);
    ViewScaler.scaleView(maxPlayersText, widthScale, heightScale);
    ViewScaler.scaleView(introText, widthScale, heightScale);
    ViewScaler.scaleTextSize(hintText, widthScale);
    ViewScaler.scaleMargin(hintText, widthScale, heightScale);
    ViewScaler.scaleView(footerText, widthScale, heightScale);
    ViewScaler.scaleHeight(screenshotGallery, heightScale);
    ViewScaler.scaleMargin(screenshotGallery, widthScale, heightScale);
    ViewScaler.scaleHeight(bottomBar, heightScale);
    ViewScaler.scaleView(downloadButton, widthScale, heightScale);

    // 展示项
    nameText.setText(gameInfo.getName());
    // Replaced below by the summary, so the summary is what stays visible.
    introText.setText(gameInfo.getIntroduction());
    final ImageConfigHolder config = ImageConfigHolder.getInstance();
    displayOptions = config.getDisplayOptions();
    imageListener = config.getLoadingListener();
    // 封面显示
    ImageLoader.getInstance().displayImage(gameInfo.getCoverUrl(), coverImage,
            displayOptions, imageListener);
    sizeText.setText(StorageUtils2.formatSize(gameInfo.getApkSize()));
    introText.setText(gameInfo.getSummary() + "");
    // 图片集合显示
    galleryAdapter = new GalleryAdapter(this, gameInfo.getExtras());
    screenshotGallery.setAdapter(galleryAdapter);
    // 注册接收广播 通知安装的情况
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    // Package broadcasts carry package: URIs, so without this scheme the filter would match no
    // install events.
    filter.addDataScheme("package");
    packageReceiver = new PhoneGameDetailPackageReceiver(this);
    this.registerReceiver(packageReceiver, filter);
    
    // 添加点击事件
    backButton.setOnClickListener(new PhoneGameCloseClickListener(this));
    
    // 点击一键安装或进行下载
    downloadButton.setOnClickListener(new PhoneGameDownloadClickListener(this));
    // 提示内容
    tipsText.setText(gameInfo.getTypeName());
    // Runs last so the label reflects the state settled at the top of onCreate.
    updateDownloadText(gameInfo.getDownloadState());
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both calls pair with registrations in onCreate; skipping them would leave the receiver and
    // listener holding a destroyed activity.
    this.unregisterReceiver(packageReceiver);
    downloadManager.removeListener(downloadListener);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }
}
