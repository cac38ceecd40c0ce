/*
 * Carries out the action a download row's button offers, branching on the held task's edit mode
 * and download state in the same order the adapter binds them. Most branches call DownloadManager2
 * and then DownloadActivity. The install branch restarts the download when no file is found and
 * otherwise opens the installer.
 */
package com.pelranor.mobconnector.adapter;

import android.view.View;
import android.widget.Toast;

import com.pelranor.mobconnector.activity.DownloadActivity;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.tvdownloader.download.FileUtils;
import com.pelranor.mobconnector.util.FileUtils2;

final class TaskActionListener
		implements View.OnClickListener {
	final DownloadExpandableAdapter owner;
	private final GameInfo task;

	TaskActionListener(DownloadExpandableAdapter owner,
			GameInfo task) {
		this.owner = owner;
		this.task = task;
	}

	public final void onClick(View v) {
		if (this.task.isEditMode()) {
			this.owner.taskManager.deleteTask(this.task.getApkUrl());
			((DownloadActivity) this.owner.context).removeGame(this.task);
		} else if (this.task.getDownloadState() == 2) {
			// 正在下载
			this.owner.taskManager.cancelTask(this.task.getApkUrl());
			// State 3 is set right after the cancel, so the refresh below shows the paused row.
			this.owner.taskManager.setTaskStatus(this.task.getApkUrl(), 3);
			((DownloadActivity) this.owner.context).refreshGame(this.task
					.getApkUrl());
		} else if (this.task.getDownloadState() == 3 || this.task.getDownloadState() == 5
				|| this.task.getDownloadState() == 4) {
			// 暂停
			String path = FileUtils2.getApkPath(this.task.getGameId());
			// No file exists on disk for this game, so the old task is dropped and a new one is
			// started from the beginning.
			if (path == null) {
				this.owner.taskManager.removeTask(this.task);
				this.owner.taskManager.startTask(this.task, 1);
			} else {
				if (!this.owner.taskManager.resumeTask(this.task
						.getApkUrl())) {
					// Deletes and restarts only when the resume fails and the task is not already
					// active.
					if (!this.owner.taskManager.isTaskActive(this.task)) {
						this.owner.taskManager.deleteTask(this.task
								.getApkUrl());
						this.owner.taskManager.startTask(this.task, 1);
					}
				}
			}
			// Reached on every resume path, so the row shows state 2 even when a fresh download
			// was started.
			this.owner.taskManager.setTaskStatus(this.task.getApkUrl(), 2);
			((DownloadActivity) this.owner.context).refreshGame(this.task
					.getApkUrl());
		} else if (this.task.getDownloadState() == 6) {
			// 安装
			String path = FileUtils2.getApkPath(this.task);
			// Here the path is looked up from the task itself, not from its game id.
			if (path == null) {
				Toast.makeText(this.owner.context, "安装包不存在,重新下载",
						Toast.LENGTH_SHORT).show();
				this.owner.taskManager.removeTask(this.task);
				this.owner.taskManager.startTask(this.task, 1);
			} else {
				FileUtils.installByNormal(this.owner.context, path);
			}
		}
	}
}
