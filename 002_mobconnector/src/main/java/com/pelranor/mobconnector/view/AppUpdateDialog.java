/*
 * Shows a non-cancelable update prompt for an UpdateInfo and drives the APK download and install
 * from it. The dialog keeps its progress in state: 1 before any download, 2 after a failed
 * download and 3 after a finished one. DownloadCallback, registered on the shared DownloadManager2
 * instance, moves state to 2 or 3 and swaps the views, and onClick picks its action by that state.
 * The primary button starts, retries or installs, and the secondary button dismisses and, for
 * update type 2, ends the process.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.bean.UpdateInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.FeedbackManager;
import com.pelranor.mobconnector.util.FileUtils2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.StorageUtils2;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.tvdownloader.download.FileUtils;
import com.solratra.baselib.utils.StorageUtils;

public final class AppUpdateDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout bottomLayout;
    private Context context;
    LinearLayout progressContainer;
    Button primaryButton;
    Button secondaryButton;
    TextView descriptionText;
    private TextView titleText;
    TextView percentText;
    TextView progressHintText;
    private RelativeLayout contentLayout;
    /**
     * Package-private, like the views above, because DownloadCallback writes it and toggles those
     * views directly.
     */
    int state;
    UpdateInfo updateInfo;
    private DownloadManager2 downloadManager;
    private TextView messageText;
    private Handler handler;

    /**
     * context must be an Activity, because it is cast for the scale lookups and again when a type
     * 2 update is declined; a plain Context throws ClassCastException.
     */
    public AppUpdateDialog(Context context, UpdateInfo updateInfo, Handler handler) {
        super(context, R.style.dialog);
        this.context = context;
        this.updateInfo = updateInfo;
        this.handler = handler;
        this.downloadManager = DownloadManager2.getInstance();
        // Inflated with no parent, so the root's own layout attributes are dropped, and the size
        // comes from the LayoutParams passed to setContentView below.
        View inflate = View.inflate(context, R.layout.layout_app_update, null);
        float widthScale = ScreenUtil.getWidthScale((Activity) context);
        float contentHeightScale = ScreenUtil.getContentHeightScale((Activity) context);
        this.progressContainer = (LinearLayout) inflate.findViewById(R.id.update_progress_container);
        this.contentLayout = (RelativeLayout) inflate.findViewById(R.id.content_layout);
        this.percentText = (TextView) inflate.findViewById(R.id.tv_percent);
        this.progressHintText = (TextView) inflate.findViewById(R.id.tv_progress_hint);
        this.bottomLayout = (RelativeLayout) inflate.findViewById(R.id.bottom_content_layout);
        this.messageText = (TextView) this.bottomLayout.findViewById(R.id.tv_action_message);
        this.primaryButton = (Button) this.bottomLayout.findViewById(R.id.action_confirm);
        this.secondaryButton = (Button) this.bottomLayout.findViewById(R.id.action_cancel);
        this.titleText = (TextView) this.bottomLayout.findViewById(R.id.tv_update_hint);
        this.descriptionText = (TextView) this.bottomLayout.findViewById(R.id.tv_action_details);
        ViewScaler.scaleMargins(this.titleText, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.messageText, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.primaryButton, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.secondaryButton, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.descriptionText, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.progressContainer, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.contentLayout, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.percentText, widthScale, contentHeightScale);
        ViewScaler.scaleLayout(this.progressHintText, widthScale, contentHeightScale);
        // Hidden until a click starts a download or onProgress reports one.
        this.progressContainer.setVisibility(View.GONE);
        // Lets a long update description scroll inside its view.
        this.descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        WindowManager.LayoutParams attributs = this.getWindow().getAttributes();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(attributs);
        // Both sides use widthScale, so the 620 by 600 proportion holds whatever the height scale
        // is; widthScale 1.5 gives 930 by 900 pixels.
        layoutParams.width = (int) (620.0f * widthScale);
        layoutParams.height = (int) (widthScale * 600.0f);
        // The back key and outside taps do not close it; in this class only the secondary button
        // calls dismiss.
        this.setCancelable(false);
        this.setContentView(inflate, layoutParams);
        this.primaryButton.setOnClickListener(this);
        this.secondaryButton.setOnClickListener(this);
        this.descriptionText.setText(updateInfo.getDescription());
        this.messageText.setText(updateInfo.getMessage());
        // Type 1 makes the secondary button only dismiss, and type 2 makes it end the app (see
        // action_cancel). Any other type keeps the button texts from the layout.
        if (updateInfo.getUpdateType() == 1) {
            this.primaryButton.setText("立即更新");
            this.secondaryButton.setText("暂不");
        } else if (updateInfo.getUpdateType() == 2) {
            this.primaryButton.setText("立即更新");
            this.secondaryButton.setText("退出");
        }
        // Initial state; only DownloadCallback moves it to 2 or 3, and nothing here sets it back.
        this.state = 1;
        this.downloadManager.setListener(new DownloadCallback(this));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_confirm:
                // Another screen may have taken the manager's one listener since the constructor.
                this.downloadManager.setListener(new DownloadCallback(this));
                if (this.state == 1) {
                    // A download starts only when an SD card is present and free storage is strictly larger
                    // than the file size. Otherwise the click does nothing and state stays 1.
                    if (StorageUtils.isSDCardPresent() && StorageUtils2.getAvailableSize() > this.updateInfo.getFileSize()) {
                        // A non-null path means the APK is already on disk, so the click installs
                        // it instead of downloading.
                        String apkPath = FileUtils2.getDownloadedApkPath(this.updateInfo);
                        if (apkPath == null) {
                            // When the manager reports isDownloaded for the URL, the existing task
                            // is resumed; otherwise a new task writes to updateDir/fileName, the
                            // same path that state 2 checks.
                            if (this.downloadManager.isDownloaded(updateInfo.getDownloadUrl())) {
                                this.downloadManager.resumeTask(this.updateInfo.getDownloadUrl());
                            } else this.downloadManager.addTask(this.updateInfo.getDownloadUrl(), Constants.updateDir + "/" + this.updateInfo.getFileName());
                            // Replaces the buttons and description with the progress view;
                            // DownloadCallback restores them on error or finish.
                            this.secondaryButton.setVisibility(View.GONE);
                            this.primaryButton.setVisibility(View.GONE);
                            this.descriptionText.setVisibility(View.GONE);
                            this.progressContainer.setVisibility(View.VISIBLE);
                        } else FileUtils.installByNormal(this.context, apkPath);
                    }
                    return;
                } else if (this.state == 2) {
                    // A retry after a failure, under the same storage test as state 1.
                    if (StorageUtils.isSDCardPresent() && StorageUtils2.getAvailableSize() > this.updateInfo.getFileSize()) {
                        // A partial file at the target path is resumed. Without one, the URL's
                        // task is deleted first and then added again with the same target path.
                        if (FileUtils2.findFile(Constants.updateDir + "/" + this.updateInfo.getFileName()) != null) {
                            this.downloadManager.resumeTask(this.updateInfo.getDownloadUrl());
                        } else {
                            this.downloadManager.deleteTask(this.updateInfo.getDownloadUrl());
                            this.downloadManager.addTask(this.updateInfo.getDownloadUrl(), Constants.updateDir + "/" + this.updateInfo.getFileName());
                        }

                        this.secondaryButton.setVisibility(View.GONE);
                        this.primaryButton.setVisibility(View.GONE);
                        this.descriptionText.setVisibility(View.GONE);
                        this.progressContainer.setVisibility(View.VISIBLE);
                    }
                    return;
                } else if (this.state == 3) {
                    // If no APK path is found, the click does nothing and state stays 3.
                    String apkPath = FileUtils2.getDownloadedApkPath(this.updateInfo);
                    if (apkPath != null) {
//has downloaded install the apk first
                        FileUtils.installByNormal(this.context, apkPath);
                    }
                    return;
                }
                return;
            case R.id.action_cancel:
                this.dismiss();
                // Type 2 then releases the feedback manager, finishes the hosting Activity and
                // kills the process, in that order; type 1 only closes the dialog.
                if (this.updateInfo.getUpdateType() == 2) {
                    FeedbackManager.getInstance().release();
                    ((Activity) context).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            default:
                break;
        }

    }

}
