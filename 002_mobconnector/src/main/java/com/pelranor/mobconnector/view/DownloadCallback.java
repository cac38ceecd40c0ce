/*
 * Mirrors download events for one update into an AppUpdateDialog. Each callback ignores tasks
 * whose id differs from the dialog's download URL and then writes the dialog's state and views
 * directly.
 */
package com.pelranor.mobconnector.view;

import android.view.View;

import com.pelranor.mobconnector.listener.DownloadListener;

final class DownloadCallback implements DownloadListener {

    /**
     * Every callback reads and writes this dialog's package-private fields.
     */
    final AppUpdateDialog dialog;

    DownloadCallback(AppUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onError(String taskId) {
        // State 2 makes the next primary click retry or resume.
        if (taskId.equals(dialog.updateInfo.getDownloadUrl())) {
            dialog.state = 2;
            dialog.secondaryButton.setVisibility(View.VISIBLE);
            dialog.primaryButton.setVisibility(View.VISIBLE);
            dialog.primaryButton.setText("再试一次");
            dialog.descriptionText.setText("下载失败，是否重新下载?");
            dialog.progressContainer.setVisibility(View.GONE);
            dialog.descriptionText.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public final void onFinish(String taskId) {
        if (taskId.equals(dialog.updateInfo.getDownloadUrl())) {
            // State 3 makes the next primary click install the APK.
            dialog.state = 3;
            dialog.secondaryButton.setVisibility(View.VISIBLE);
            dialog.primaryButton.setVisibility(View.VISIBLE);
            dialog.primaryButton.setText("立即安装");
            dialog.descriptionText.setVisibility(View.VISIBLE);
            dialog.descriptionText.setText("下载完成，请立即安装");
            dialog.progressContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onProgress(String taskId, long total, long done) {
        if (taskId.equals(dialog.updateInfo.getDownloadUrl())) {
            // The percentage is truncated to an int: done 512 of total 2048 gives 51200 / 2048 =
            // 25.0, shown as 25%.
            int plc = (int) ((done * 100.0f) / total);
            dialog.progressContainer.setVisibility(View.VISIBLE);
            dialog.percentText.setText(plc + "%");
            dialog.progressHintText.setText("请您耐心等待\n已完成:" + plc + "%");
        }

    }

}
