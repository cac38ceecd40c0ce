/*
 * Runs a shared manager thread that moves download tasks through three collections: a FIFO queue
 * of waiting tasks, a list of running tasks and a list of paused tasks. Callers add URLs, and the
 * thread polls the queue under the manager's lock, starting each task as an AsyncTask while fewer
 * than three are running. Each task gets a DownloadTaskListener that calls back into the
 * synchronized manager methods, which record it in FileDataManager and forward its progress,
 * completion or failure to the single DownLoadListener. Pausing cancels a task and parks a fresh
 * copy in the paused list, and continuing moves it back to the queue. startManage restores
 * persisted unfinished downloads, and close pauses everything and drops the shared instance.
 */
package com.solratra.baselib.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solratra.baselib.model.FileInfo;
import com.solratra.baselib.utils.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@SuppressLint("NewApi")
public class DownloadManager extends Thread {
	/**
	 * Concurrency cap checked by TaskQueue.poll before it hands out a queued task.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	/**
	 * Cap on queued, running and paused tasks combined, checked by addTask.
	 */
	private static final int MAX_TASK_COUNT = 100;
	private static DownloadManager intance;

	private TaskQueue mTaskQueue;
	private List<DownloadTask> mDownloadingTasks;
	private List<DownloadTask> mPausingTasks;
	private DownLoadListener downLoadListener;
	private Context mContext;
	private Boolean isRunning = false;
	private FileDataManager dataManager;
	/**
	 * SDK level read once, used by run to pick how each AsyncTask is executed.
	 */
	private int versionCode;

	private DownloadManager(Context context) {
		mContext = context;
		mTaskQueue = new TaskQueue();
		mDownloadingTasks = new ArrayList<DownloadTask>();
		mPausingTasks = new ArrayList<DownloadTask>();
		dataManager = new FileDataManager(mContext);
		versionCode = getAndroidSDKVersion();
	}

	public static DownloadManager getInstance(Context context) {
		if (intance == null) {
			intance = new DownloadManager(context);
		}
		return intance;
	}

	public void setListener(DownLoadListener downLoadListener) {
		this.downLoadListener = downLoadListener;
	}

	/**
	 * 开启任务管理线程
	 */
	public void startManage() {
		// Thread.start may be called only once per instance; a second call would throw
		// IllegalThreadStateException.
		if (isRunning) {
			return;
		} else {
			isRunning = true;
			// Starting first makes isAlive true, so the addTask calls made while restoring tasks
			// queue them without re-entering startManage.
			start();
			// 检测未完成的任务
			checkUncompleteTasks();
		}
	}

	/**
	 * 关闭任务管理线程
	 */
	public void close() {
		// Cleared before pausing so the loop in poll stops at its next check and returns null.
		isRunning = false;
		// 下载管理线程关闭时，暂停所有下载
		pauseAllTask();
		// A Thread can run only once, so the next getInstance makes a new manager.
		if (intance == this) {
			intance = null;
		}
		// Interrupting cuts the wait in poll short; the InterruptedException is caught and the
		// loop then sees isRunning false.
		this.interrupt();
	}

	public boolean isRunning() {
		return this.isRunning;
	}

	/**
	 * 任务管理线程
	 */
	@Override
	public void run() {
		super.run();
		while (isRunning) {
			DownloadTask task;
			// The lists change under the manager's lock, on every thread; poll waits without it.
			synchronized (this) {
				task = mTaskQueue.poll();
				if (task == null) {
					// poll gives null only once the manager is stopped, so this ends the thread.
					break;
				}
				// Added to the running list before the lock is released, so the next poll already
				// counts it against the cap of 3.
				mDownloadingTasks.add(task);
			}
			// Above SDK level 11 the task goes to AsyncTask's shared thread pool executor;
			// otherwise the plain execute call is used.
			if (versionCode > 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}

	public void addTask(String url, String basePath) {
		addTask(url, basePath, null);
	}

	/**
	 * Each rejection (no SD card, not writable, list full, URL already running) shows a Toast and
	 * returns without a listener callback. Only the running list is checked for the URL; queued or
	 * paused entries with the same URL don't block it.
	 */
	synchronized public void addTask(String url, String basePath, String fileName) {
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		// 判断总任务数
		if (getTotalTaskCount() < MAX_TASK_COUNT) {
			// 判断是否在队列中
			for (int i = 0; i < mDownloadingTasks.size(); i++) {
				DownloadTask task = mDownloadingTasks.get(i);
				if (task.getUrl().equals(url)) {
					Toast.makeText(mContext, "正在下载", Toast.LENGTH_LONG).show();
					return;
				}
			}

			// A malformed URL queues nothing and is reported to the listener as a failure.
			try {
				DownloadTask task = newDownloadTask(url, basePath, fileName);
				addTask(task);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (downLoadListener != null) {
					downLoadListener.downloadFail(url, e);
				}
			}
		} else {
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_LONG).show();
		}
	}

	synchronized private void addTask(DownloadTask task) {
		Log.e("TAG", "add in queue");
		mTaskQueue.offer(task);
		// Restarts management when the thread isn't alive, e.g. on a new instance after close.
		if (!isAlive())
			startManage();
	}

	/**
	 * 广播下载添加成功
	 * 
	 * @param url
	 */
	synchronized private void broadcastAddTask(String url) {
		broadcastAddTask(url, true);
	}

	/**
	 * 广播下载添加成功
	 * 
	 * @param url
	 * @param whehter
	 */
	private void broadcastAddTask(String url, boolean whehter) {
		if (downLoadListener != null) {
			downLoadListener.addDownLoad(url, whehter);
		}
	}

	/**
	 * 重新广播添加所有任务成功
	 */
	synchronized public void reBroadcastAddAllTask() {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			// Running tasks report their isInterrupt() value as the flag, while queued and paused
			// tasks always report true.
			broadcastAddTask(task.getUrl(), task.isInterrupt());
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			broadcastAddTask(task.getUrl());
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownloadTask task = mPausingTasks.get(i);
			broadcastAddTask(task.getUrl());
		}
	}

	/**
	 * 判断任务列表中是否有URL
	 * 
	 * @param url
	 * @return
	 */
	synchronized public boolean hasTask(String url) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task.getUrl().equals(url)) {
				return true;
			}
		}
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if (task.getUrl().equals(url)) {
				return true;
			}
		}
		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownloadTask task = mPausingTasks.get(i);
			if (task.getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否在下载任务列表中
	 * 
	 * @param url
	 * @return
	 */
	synchronized public boolean isInDownloadTask(String url) {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			if (mDownloadingTasks.get(i).getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得下载任务
	 * 
	 * @param position
	 * @return
	 */
	synchronized public DownloadTask getTask(int position) {
		// Positions run through the running list and then the queue: with 2 running tasks,
		// position 2 is queue item 0. Positions past the queue give null, and paused tasks can't
		// be reached this way.
		if (position >= mDownloadingTasks.size()) {
			return mTaskQueue.get(position - mDownloadingTasks.size());
		} else {
			return mDownloadingTasks.get(position);
		}
	}

	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}

	public int getDownloadingTaskCount() {
		return mDownloadingTasks.size();
	}

	public int getPausingTaskCount() {
		return mPausingTasks.size();
	}

	public int getTotalTaskCount() {
		// Reads the three sizes without taking the manager's lock.
		return getQueueTaskCount() + getDownloadingTaskCount()
				+ getPausingTaskCount();
	}

	/**
	 * 检测未完成任务
	 */
	synchronized public void checkUncompleteTasks() {
		// Records with status 3 go straight to the paused list as new tasks; any other status goes
		// through addTask, so the storage, limit and duplicate checks apply to them.
		List<FileInfo> files = dataManager.getAllFileInfo();
		Log.e("TAG", "GET UNCOMPLETE DOWNLOAD size = " + files.size());
		if (files.size() < 0) {
			return;
		}
		for (int i = 0; i < files.size(); i++) {
			FileInfo file = files.get(i);
			// The stored path is split into parent directory and file name to rebuild the task
			// with the same target file.
			File loaclfile = new File(file.getLoaclPath());
			System.out.println("file statue = " + file.getStaue());
			if (file.getStaue() == 3) {
				try {
					mPausingTasks.add(newDownloadTask(
							file.getUrl(),
							loaclfile.getParentFile().getAbsolutePath(),
							loaclfile.getName()));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				addTask(file.getUrl(), loaclfile.getParentFile()
						.getAbsolutePath(), loaclfile.getName());
			}
		}
	}

	/**
	 * 暂停当前任务
	 * 
	 * @param url
	 */
	synchronized public void pauseTask(String url) {
		// Pauses every running task with this URL, not just the first one.
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if ((task != null) && (task.getUrl().equals(url))) {
				pauseTask(task);
				// pauseTask 会把任务移出下载列表
				i--;
			}
		}
	}

	/**
	 * 暂停全部任务
	 */
	synchronized public void pauseAllTask() {
		// Queued tasks have not started, so they move to the paused list as they are; only running
		// tasks are cancelled and replaced.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			mTaskQueue.remove(task);
			mPausingTasks.add(task);
			// 已移出队列，下一个任务移到了当前位置
			i--;
		}
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			DownloadTask task = mDownloadingTasks.get(i);
			if (task != null) {
				pauseTask(task);
				// pauseTask 会把任务移出下载列表
				i--;
			}
		}
	}

	/**
	 * 删除任务
	 * 
	 * @param url
	 */
	synchronized public void deleteTask(String url) {
		// 删除数据库中记录，重启后不再恢复
		dataManager.deleteByUrl(url);
		// 从正在下载的任务中删除此任务
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			// Returns after the first running match, so the queue and paused list are searched
			// only when no running task has this URL.
			DownloadTask task = mDownloadingTasks.get(i);
			if ((task != null) && (task.getUrl().equals(url))) {
				File deleteFile = task.getFile();
				if (deleteFile != null && deleteFile.exists())
					deleteFile.delete();
				task.onCancelled();
				mDownloadingTasks.remove(i);

				return;
			}
		}
		// 从队列中删除此任务
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownloadTask task = mTaskQueue.get(i);
			if ((task != null) && (task.getUrl().equals(url))) {
				mTaskQueue.remove(task);
				i--;
			}
		}
		// 从暂停任务中删除此任务
		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownloadTask task = mPausingTasks.get(i);
			if ((task != null) && (task.getUrl().equals(url))) {
				mPausingTasks.remove(task);
				i--;
			}
		}
	}

	/**
	 * 继续某任务
	 * 
	 * @param url
	 */
	synchronized public boolean continueTask(String url) {
		// Moves every paused task with this URL to the queue; i-- offsets the removal that
		// continueTask(task) makes. Returns whether any was found.
		boolean isInPausing = false;
		for (int i = 0; i < mPausingTasks.size(); i++) {			
			DownloadTask task = mPausingTasks.get(i);
			if ((task != null) && (task.getUrl().equals(url))) {
				continueTask(task);
				isInPausing = true;
				i--;
			}
		}
		if (!isInPausing) {
			Log.e("TAG", "can not find task from pauselist");
		}
		return isInPausing;
	}
	
	/**
	 * 是否在暂停队列中
	 * @param url
	 * @return
	 */
	synchronized public boolean isInPauseTask(String url) {
		for (int i = 0; i < mPausingTasks.size(); i++) {
			if (mPausingTasks.get(i).getUrl().equals(url)) {
				return true;					
			}
		}				
		return false;
	}

	/**
	 * 暂停任务线程
	 * 
	 * @param task
	 */
	synchronized public void pauseTask(DownloadTask task) {
		if (task != null) {
			task.onCancelled();
			String url = task.getUrl();
			// The target is read before the task is replaced. An AsyncTask can be executed only
			// once, so a fresh task with the same URL and file is parked in the paused list
			// instead.
			String basePath = task.getFile().getParentFile().getAbsolutePath();
			String fileName = task.getFile().getName();

			try {
				// 从正在下载队列中删除本任务
				mDownloadingTasks.remove(task);
				DownloadTask newTask = newDownloadTask(url, basePath, fileName);
				mPausingTasks.add(newTask);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 继续任务
	 * 
	 * @param task
	 */
	synchronized public void continueTask(DownloadTask task) {

		if (task != null) {
			// The same object goes to the back of the queue; run starts it once a slot frees up.
			mPausingTasks.remove(task);
			mTaskQueue.offer(task);
		}
	}

	/**
	 * 完成下载任务
	 * 
	 * @param task
	 */
	synchronized private void completeTask(DownloadTask task) {

		// A callback from a task that was already paused or deleted is no longer in the list, so
		// it produces no record change and no listener call.
		if (mDownloadingTasks.contains(task)) {
			// 下载完成后删除数据库中记录
			dataManager.deleteByUrl(task.getUrl());
			mDownloadingTasks.remove(task);
			if (downLoadListener != null) {			
				// The final report always sends "100" as the percent and the total size as the
				// downloaded size.
				downLoadListener.downloding(task.getUrl(), task.getDownloadSpeed() + "kbps", "100",
						task.getTotalSize(), task.getTotalSize());
				downLoadListener.downloadFinish(task.getUrl());
			}
		}
	}

	/**
	 * 更新下载进度
	 * 
	 * @param task
	 */
	synchronized private void downloadingTask(DownloadTask task) {
		if (mDownloadingTasks.contains(task)) {
			if (downLoadListener != null) {
				downLoadListener.downloding(task.getUrl(), task.getDownloadSpeed() + "kbps", task.getDownloadPercent() + "", task.getTotalSize(), task.getDownloadSize());
			}
		}
	}

	/**
	 * 下载任务失败线程
	 * 
	 * @param task
	 * @param e
	 */
	synchronized private void downloadFail(DownloadTask task, Throwable e) {

		Log.e("TAG", "downloadmamager  fail = " + e.getMessage());
		// 出现异常则置为暂停状态
		dataManager.updateStatue(3, task.getUrl(), task.getFile()
				.getAbsolutePath());
		pauseTask(task.getUrl());
		if (downLoadListener != null) {
			downLoadListener.downloadFail(task.getUrl(), e);
		}
	}

	/**
	 * 获得下载任务
	 * 
	 * @param url
	 * @param basePath
	 * @param fileName
	 * @return
	 * @throws MalformedURLException
	 */
	private DownloadTask newDownloadTask(String url, String basePath,
			String fileName) throws MalformedURLException {
		// Each callback hands over to a synchronized manager method, so task events are serialized
		// with the queue and list changes.
		DownloadTaskListener taskListener = new DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask task) {
				downloadingTask(task);
			}

			@Override
			public void preDownload(DownloadTask task) {
				// 下载前广播下载添加成功
				broadcastAddTask(task.getUrl(), false);
				// 存入数据库
				dataManager.insert(task.getUrl(), task.getFile()
						.getAbsolutePath(), 0);
			}

			@Override
			public void finishDownload(DownloadTask task) {
				completeTask(task);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable e) {
				downloadFail(task, e);
			}
		};

		DownloadTask task = new DownloadTask(mContext, url, basePath, fileName, taskListener);
		return task;
	}
	
	/**
	 * Gives the platform API level that run compares against 11.
	 */
	public static int  getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {

		}
		return version;
	}

	/**
	 * Wraps a LinkedList so offer and poll keep FIFO order while get and size allow indexed access
	 * by position.
	 */
	private class TaskQueue {
		private Queue<DownloadTask> taskQueue;

		/**
		 * 获得下载队列，最大同时下载任务数为3
		 */
		public TaskQueue() {
			taskQueue = new LinkedList<DownloadTask>();
		}

		public void offer(DownloadTask task) {
			taskQueue.offer(task);
		}

		/**
		 * 弹出队列中的某任务，若下载任务数已达最大值则等待
		 * 
		 * @return
		 */
		public DownloadTask poll() {
			// Called with the manager's lock held, which the wait releases. Checks once a second and
			// returns when fewer than 3 tasks run and the queue is non-empty, or null once close()
			// has stopped the manager.
			while (isRunning) {
				// Counts running tasks from the enclosing manager, so queued tasks wait until one
				// of the 3 slots frees up.
				if (mDownloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
					DownloadTask task = taskQueue.poll();
					if (task != null) {
						Log.e("TAG", "sleep  = " + task);
						return task;
					}
				}
				try {
					DownloadManager.this.wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public DownloadTask get(int position) {
			// A position past the end gives null instead of an exception.
			if (position >= size()) {
				return null;
			}
			return ((LinkedList<DownloadTask>) taskQueue).get(position);
		}

		public int size() {
			return taskQueue.size();
		}

		public boolean remove(int position) {
			return taskQueue.remove(get(position));
		}

		public boolean remove(DownloadTask task) {
			return taskQueue.remove(task);
		}
	}
}
