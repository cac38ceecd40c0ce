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

import com.c.a.b.d_2;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.ScreenshotAdapter;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.listener.ImageLoadListener;
import com.pelranor.mobconnector.util.FormatUtil;
import com.pelranor.mobconnector.util.GameDownloadManager;
import com.pelranor.mobconnector.util.GameFileUtil;
import com.pelranor.mobconnector.util.ImageConfig;
import com.pelranor.mobconnector.util.LayoutUtil;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StatisticsManager;
import com.pelranor.mobconnector.view.DrawableCenterTextView;

/**
 * Detail screen for one game. It shows the game's info and drives a single download, install or
 * launch button from the game's download state.
 */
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
  DrawableCenterTextView      downloadButton;
  private float       widthScale;
  private float       heightScale;
  
  private RelativeLayout      rootLayout;
  GameInfo              gameInfo;
  GameDownloadManager     downloadManager;
  private d_2 displayOptions; // 封面的展示方式
  private ScreenshotAdapter            galleryAdapter;
  private ImageLoadListener  imageListener;
  private PackageAddedReceiver packageReceiver;

  /**
   * Maps a download state code to the button label. States 3, 4 and 5 share the resume label, and
   * any code not listed gets the unsupported label. State 2 reads the progress at call time, so a
   * progress of 42 shows "...完成:42%".
   */
  private void updateDownloadText(int status) {
    StringBuilder downloadText = new StringBuilder();
    switch (status) {
    case 0:
      downloadText.append("下载到手机随身玩");
      break;
    case 2:
      downloadText.append("游戏正在下载 完成:").append(gameInfo.getDownloadProgress()).append("%");
      break;
    case 3:
    case 4:
    case 5:
      downloadText.append("继续下载");
      break;
    case 6:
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
   * Starts the first launcher activity of an installed package. It returns without doing anything
   * if the package is not installed or has no launcher activity.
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
    // A NameNotFoundException leaves tpi null. When tpi is set, pm was assigned before it.
    if (tpi == null) {
      return;
    }
    Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
    intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
    intentToResolve.setPackage(tpi.packageName);
    List<ResolveInfo> ris = pm.queryIntentActivities(intentToResolve, 0);
    // When a package declares several launcher activities, only the first match is started.
    ResolveInfo ri = ris.isEmpty() ? null : ris.iterator().next();
    if (ri != null) {
      final String packageName = ri.activityInfo.packageName;
      final String className = ri.activityInfo.name;
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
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
    downloadManager = GameDownloadManager.getInstance();
    // The starting intent must carry a GameInfo under "gameobj". Without any extras, this line
    // throws.
    gameInfo = (GameInfo) this.getIntent().getExtras().getSerializable("gameobj");

    // 是否已安装
    if (!com.d.a.e.f.a(gameInfo.getPackageName()) && com.d.a.e.a_2.a(this, gameInfo.getPackageName())) {
      downloadManager.setState(gameInfo.getDownloadKey(), 8);
      gameInfo.setDownloadState(8);
      // 再判断是否存在
    } else if (GameFileUtil.findDownloadedFile(gameInfo) != null) {
      downloadManager.setState(gameInfo.getDownloadKey(), 6);
      gameInfo.setDownloadState(6);
    } else {
      int ret = downloadManager.getState(gameInfo.getDownloadKey());
      // The installed check above failed, so a stored 8 is stale. The record is removed and the
      // state reset to 0, so the button offers a download again.
      if (ret == 8) {
        downloadManager.removeRecord(gameInfo);
        ret = 0;
      }
      gameInfo.setDownloadState(ret);
      
    }

    // 添加回调
    downloadManager.addListener(new DetailDownloadListener(this));

    final String gameId = gameInfo.getPackageName();

    StatisticsManager.getInstance().report("3", "2", "1", gameInfo.getId() + "", gameInfo.getTypeId() + "", gameId, 1);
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
    
    backButton.setOnClickListener(new DetailBackListener(this));
    
    // Every view below is sized with these two factors. levelText and hintText keep their layout
    // size and get only their text size and margins scaled.
    widthScale = ScreenUtil.getWidthScale(this);
    heightScale = ScreenUtil.getHeightScale(this);
    LayoutUtil.scaleHeight(rootLayout, heightScale);
    LayoutUtil.scaleView(backButton, widthScale, heightScale);
    LayoutUtil.scaleView(titleText, widthScale, heightScale);
    LayoutUtil.scaleView(coverImage, widthScale, heightScale);
    LayoutUtil.scaleView(nameText, widthScale, heightScale);
    LayoutUtil.scaleView(typeText, widthScale, heightScale);
    LayoutUtil.scaleView(tipsText, widthScale, heightScale);
    LayoutUtil.scaleView(infoText, widthScale, heightScale);
    LayoutUtil.scaleView(sizeText, widthScale, heightScale);
    LayoutUtil.scaleTextSize(levelText, widthScale);
    LayoutUtil.scaleMargin(levelText, widthScale, heightScale);
    LayoutUtil.scaleView(maxPlayersText, widthScale, heightScale);
    LayoutUtil.scaleView(introText, widthScale, heightScale);
    LayoutUtil.scaleTextSize(hintText, widthScale);
    LayoutUtil.scaleMargin(hintText, widthScale, heightScale);
    LayoutUtil.scaleView(footerText, widthScale, heightScale);
    LayoutUtil.scaleHeight(screenshotGallery, heightScale);
    LayoutUtil.scaleMargin(screenshotGallery, widthScale, heightScale);
    LayoutUtil.scaleHeight(bottomBar, heightScale);
    LayoutUtil.scaleView(downloadButton, widthScale, heightScale);

    // 展示项
    nameText.setText(gameInfo.getName());
    introText.setText(gameInfo.getIntroduction());
    // The cover uses the shared display options and loading listener from ImageConfig.
    final ImageConfig config = ImageConfig.getInstance();
    displayOptions = config.getDisplayOptions();
    imageListener = config.getLoadingListener();
    // 封面显示
    com.c.a.b.f.a().a(gameInfo.getCoverUrl(), coverImage,
            displayOptions, imageListener);
    sizeText.setText(FormatUtil.formatSize(gameInfo.getSize()));
    introText.setText(gameInfo.getSummary() + "");
    // 图片集合显示
    galleryAdapter = new ScreenshotAdapter(this, gameInfo.getScreenshots());
    screenshotGallery.setAdapter(galleryAdapter);
    // 注册接收广播 通知安装的情况
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    filter.addDataScheme("package");
    packageReceiver = new PackageAddedReceiver(this);
    // This is paired with unregisterReceiver in onDestroy. Keep both so the receiver does not
    // outlive the activity.
    this.registerReceiver(packageReceiver, filter);
    
    // 添加点击事件
    backButton.setOnClickListener(new DetailBackClickListener(this));
    
    // 点击一键安装或进行下载
    downloadButton.setOnClickListener(new DownloadClickListener(this));
    // 提示内容
    tipsText.setText(gameInfo.getTips());
    // This runs last, once downloadButton is bound and the state above has been resolved.
    updateDownloadText(gameInfo.getDownloadState());
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering a receiver that was never registered throws IllegalArgumentException, so this
    // relies on onCreate having registered it.
    this.unregisterReceiver(packageReceiver);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }
}
