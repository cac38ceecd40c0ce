/*
 * Shows one of two screens, chosen in onCreate by SwitchInfo's remote switch: when it equals 1, an
 * install screen that offers an APK, and otherwise a static step-by-step guide. On the install
 * screen the APK is looked up in Constants.adDir by the MD5 that SwitchInfo supplies. A file that
 * is found is installed directly; otherwise the download URL goes to the DownloadManager2
 * singleton, whose listener is a GestureDownloadListener built with this activity. One onClick
 * serves both layouts, because only the views of the inflated layout are given this listener.
 */
package com.pelranor.mobconnector.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solratra.baselib.utils.StringUtils;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.tvdownloader.download.FileUtils;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.io.File;

public class GestureYaokongActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private RelativeLayout rootLayout;
	private Button closeButton;
	private TextView titleText;
	private ImageView bgIcon;
	private TextView hintText1;
	private TextView hintText2;
	Button installButton;
	/**
	 * Path of an APK already on disk, or null. It is recomputed on each install tap, so a file
	 * that appeared after onCreate is picked up.
	 */
	String apkPath;
	/**
	 * Read from SwitchInfo in onCreate before the layout is chosen. An empty value makes the
	 * install tap show a toast and do nothing else.
	 */
	String downloadUrl;
	private DownloadManager2 downloader;
	private RelativeLayout guideRoot;
	private Button backButton;
	private TextView guideTitle;
	private TextView step1Text;
	private TextView step2Text;
	private TextView step3Text;
	private TextView step4Text;
	private TextView step5Text;
	private TextView step6Text;
	private TextView step9Text;
	private TextView step8Text;
	private TextView step7Text;
	private ImageView stepImage3;
	private ImageView stepImage2;
	private ImageView stepImage1;
	private View divider;
	private ImageView guideImage;
	private ImageView arrowImage;
	private float screenWidth;
	private float screenHeight;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The install layout's close button and the guide layout's back button both just finish
		// the activity.
		case R.id.gestureCloseButton:
			finish();
			break;
		case R.id.installButton:
			if (StringUtils.isEmpty(downloadUrl)) {
				Toast.makeText(this, "下载链接出现问题", Toast.LENGTH_SHORT).show();
			} else {
				// The directory string is Constants.adDir plus a file separator. onCreate searches
				// the same directory, and addTask below receives it as the target.
				apkPath = FileUtils2.findFile((new StringBuilder(String
						.valueOf(Constants.adDir))).append(File.separator)
						.toString(), SwitchInfo.getInstance().getSuperApkMd5());
				// Three cases: a file with the expected MD5 exists and is installed; or the
				// manager's isDownloaded reports the URL, and its task is resumed; or a new task
				// is added for the URL with the directory as target.
				if (apkPath != null)
					FileUtils.installByNormal(this, apkPath);
				else if (DownloadManager2.getInstance().isDownloaded(downloadUrl))
					DownloadManager2.getInstance().resumeTask(downloadUrl);
				else
					DownloadManager2.getInstance().addTask(
							downloadUrl,
							(new StringBuilder(String
									.valueOf(Constants.adDir))).append(
									File.separator).toString());
			}
			break;
		case R.id.guideBackButton:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ScreenUtil.getWidthScale(this);
		screenHeight = ScreenUtil.getContentHeightScale(this);
		downloadUrl = SwitchInfo.getInstance().getSuperApkUrl();
		// Only the value 1 selects the install screen. Any other value falls through to the guide.
		if (SwitchInfo.getInstance().getRemoteSwitch() == 1) {
			setContentView(R.layout.activity_gesture_yaokong);
			rootLayout = (RelativeLayout) findViewById(R.id.gestureRootLayout);
			closeButton = (Button) findViewById(R.id.gestureCloseButton);
			titleText = (TextView) findViewById(R.id.gestureTitleText);
			bgIcon = (ImageView) findViewById(R.id.gestureBgIcon);
			hintText1 = (TextView) findViewById(R.id.gestureHintText1);
			hintText2 = (TextView) findViewById(R.id.gestureHintText2);
			installButton = (Button) findViewById(R.id.installButton);
			ViewScaler.scaleHeight(rootLayout, screenHeight);
			ViewScaler.scaleLayout(closeButton, screenWidth, screenHeight);
			ViewScaler.scaleLayout(titleText, screenWidth, screenHeight);
			ViewScaler.scaleLayout(hintText1, screenWidth, screenHeight);
			ViewScaler.scaleLayout(hintText2, screenWidth, screenHeight);
			ViewScaler.scaleLayout(installButton, screenWidth, screenHeight);
			ViewScaler.scaleLayout(bgIcon, screenWidth, screenHeight);
			closeButton.setOnClickListener(this);
			installButton.setOnClickListener(this);
			// When a matching APK is already on disk, the button is relabelled for one-tap
			// install. Otherwise it keeps the label from the layout.
			apkPath = FileUtils2
					.findFile(
							(new StringBuilder(String
									.valueOf(Constants.adDir))).append(
									File.separator).toString(),
							SwitchInfo.getInstance().getSuperApkMd5());
			if (apkPath != null)
				installButton.setText("一键安装");
			downloader = DownloadManager2.getInstance();
			// The listener is set on the shared DownloadManager2 instance and is given this
			// activity to act on.
			downloader.setListener(new GestureDownloadListener(this));
		} else {
			// Guide mode: no install views are looked up, so installButton stays null and only the
			// back button gets a click listener.
			setContentView(R.layout.activity_gesture_yaokong_help);
			guideRoot = (RelativeLayout) findViewById(R.id.guideRoot);
			backButton = (Button) findViewById(R.id.guideBackButton);
			guideTitle = (TextView) findViewById(R.id.guideTitle);
			step1Text = (TextView) findViewById(R.id.step1Text);
			step2Text = (TextView) findViewById(R.id.step2Text);
			step3Text = (TextView) findViewById(R.id.step3Text);
			step4Text = (TextView) findViewById(R.id.step4Text);
			step5Text = (TextView) findViewById(R.id.step5Text);
			step6Text = (TextView) findViewById(R.id.step6Text);
			step7Text = (TextView) findViewById(R.id.step7Text);
			step8Text = (TextView) findViewById(R.id.step8Text);
			step9Text = (TextView) findViewById(R.id.step9Text);
			stepImage1 = (ImageView) findViewById(R.id.stepImage1);
			stepImage2 = (ImageView) findViewById(R.id.stepImage2);
			stepImage3 = (ImageView) findViewById(R.id.stepImage3);
			divider = findViewById(R.id.divider);
			guideImage = (ImageView) findViewById(R.id.guideImage);
			arrowImage = (ImageView) findViewById(R.id.arrowImage);
			ViewScaler.scaleHeight(guideRoot, screenHeight);
			ViewScaler.scaleLayout(guideImage, screenWidth, screenHeight);
			// The divider and the arrow are scaled in height only, and the arrow's margins are
			// scaled as well. The remaining guide views get full layout scaling.
			ViewScaler.scaleHeight(divider, screenHeight);
			ViewScaler.scaleHeight(arrowImage, screenHeight);
			ViewScaler.scaleMargins(arrowImage, screenWidth, screenHeight);
			ViewScaler.scaleLayout(backButton, screenWidth, screenHeight);
			ViewScaler.scaleLayout(guideTitle, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step1Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step2Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step3Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step4Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step5Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step6Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step7Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step8Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(step9Text, screenWidth, screenHeight);
			ViewScaler.scaleLayout(stepImage1, screenWidth, screenHeight);
			ViewScaler.scaleLayout(stepImage2, screenWidth, screenHeight);
			ViewScaler.scaleLayout(stepImage3, screenWidth, screenHeight);
			backButton.setOnClickListener(this);
		}
	}
}
