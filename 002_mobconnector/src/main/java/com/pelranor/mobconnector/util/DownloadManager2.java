/*
 * Keeps one process-wide table of APK download tasks keyed by download URL, wraps the download
 * component, and saves the table as a JSON array in conf.ini under Constants.dataDir. init must
 * run before anything else: it starts the downloader, reloads saved tasks and registers this
 * object as the downloader's callback. From then on, progress, start, failure and finish events
 * update the table, are saved, and are forwarded to the single screen listener. The table uses
 * these states: 2 downloading, 3 paused, 4 after a network failure, 5 also resumed by startTask, 6
 * finished.
 */
package com.pelranor.mobconnector.util;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.listener.DownloadListener;
import com.pelranor.tvdownloader.download.FileUtils;
import com.solratra.baselib.download.DownLoadListener;
import com.solratra.baselib.download.DownloadManager;
import com.solratra.baselib.download.FileAlreadyExistException;
import com.solratra.baselib.utils.StorageUtils;
import com.solratra.baselib.utils.NetworkUtils;
import com.solratra.baselib.utils.StringUtils;

/**
 * APK下载管理器
 *
 * 该类集成下载组件，提供APK下载、任务管理功能
 */
public final class DownloadManager2 implements DownLoadListener {
    /**
     * Lazily created single instance. getInstance uses no locking.
     */
    private static DownloadManager2 instance;
    private Context context;
    private Handler handler;
    // 任务列表
    private Map tasks;
    // 下载组件
    private DownloadManager downloader;
    // 下载监听器
    private DownloadListener listener;

    private DownloadManager2() {
        // Keys are APK URLs and values are GameInfo objects. The same URL is the task id sent to
        // and received from the downloader.
        tasks = new HashMap();
    }

    /**
     * 获取单例实例
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /**
     * 初始化下载管理器
     */
    public final void init(Context context) {
        this.context = context;
        downloader = DownloadManager.getInstance(context);
        downloader.startManage();

        // 读取保存的任务列表
        String jsonStr = FileUtils2.readFile(Constants.dataDir + "/conf.ini");
        // An empty file, which saveTasks writes when the table is empty, skips parsing. Entries
        // with no APK URL are dropped because the URL is the key.
        if (jsonStr.length() > 0) {
            List gameInfos = JsonParser.parseGameList(jsonStr);
            for (int i = 0; i < gameInfos.size(); i++) {
                GameInfo gameInfo = (GameInfo) gameInfos.get(i);
                if (StringUtils.isNotEmpty(gameInfo.getApkUrl())) {
                    // A task saved as downloading (2) is loaded as paused (3). startTask then
                    // resumes it through continueTask instead of adding it again.
                    if (gameInfo.getDownloadState() == 2) {
                        // 未成功完成的任务为暂停状态
                        gameInfo.setDownloadState(3);
                    }
                    tasks.put(gameInfo.getApkUrl(), gameInfo);
                }
            }
        }
        // From here on, downloader events arrive in downloding, addDownLoad, downloadFail and
        // downloadFinish.
        downloader.setListener(this);
        // Bound to the main looper of the given context.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * 设置下载监听器
     */
    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 移除下载监听器
     *
     * Only while it is still the one set, so the listener of a newer screen stays.
     */
    public final void removeListener(DownloadListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * 设置任务状态
     */
    public final void setTaskStatus(String taskId, int status) {
        // A null or unknown id changes nothing, but the table is still written to conf.ini on
        // every call. Each status change therefore costs one file write.
        if (taskId != null && getTask(taskId) != null) {
            getTask(taskId).setDownloadState(status);
        }
        saveTasks();
    }

    /**
     * 获取任务
     */
    public final GameInfo getTask(String taskId) {
        // A null id returns null without touching the map.
        return taskId == null ? null : (GameInfo) tasks.get(taskId);
    }

    /**
     * 任务进度回调
     */
    @Override
    public final void downloding(String taskId, String speed, String percentage, long totalSize, long currentSize) {
        try {
            // Integer percent, e.g. 3,000,000 of 12,000,000 bytes gives 25. A totalSize of 0
            // throws ArithmeticException, which the catch swallows, so neither the progress nor
            // the listener is updated.
            int progressPercent = (int) ((currentSize * 100L) / totalSize);
            updateTaskProgress(taskId, progressPercent);
            if (listener != null) {
                listener.onProgress(taskId, totalSize, currentSize);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 任务开始回调
     */
    @Override
    public final void addDownLoad(String taskId, boolean isNew) {
        // Marks the task downloading and saves the table.
        setTaskStatus(taskId, 2);
        if (listener != null) {
            DownloadListener downloadListener = listener;
        }
    }

    /**
     * 任务失败回调
     */
    @Override
    public final void downloadFail(String taskId, Throwable throwable) {
        if (getTask(taskId) != null) {
            // Any failure of a known task first marks it 3. A network error then overrides this
            // with 4. An existing file removes the task completely through deleteTask, including
            // its APK file. The listener hears of the error even when the task is unknown.
            setTaskStatus(taskId, 3);
            if (throwable instanceof NetworkErrorException) {
                setTaskStatus(taskId, 4);
            } else if (throwable instanceof FileAlreadyExistException) {
                deleteTask(taskId);
            }
        }
        if (listener != null) {
            listener.onError(taskId);
        }
    }

    /**
     * 任务完成回调
     */
    @Override
    public final void downloadFinish(String taskId) {
        // Marks the task finished (6) and saves before the report and install.
        setTaskStatus(taskId, 6);
        GameInfo task = getTask(taskId);
        if (task != null) {
            StatReporter.getInstance().reportAction(
                    "6",
                    "2",
                    "1",
                    String.valueOf(task.getGameId()),
                    String.valueOf(task.getVersionCode()),
                    task.getPackageName(),
                    1
            );
            // 安装APK
            FileUtils.installByNormal(context, FileUtils2.getApkPath(task));
        }
        if (listener != null) {
            listener.onFinish(taskId);
        }
    }

    /**
     * 检查SD卡与网络是否可用于下载
     */
    private boolean checkStorage() {
        // Returns false at the first missing condition (card present, then writable, then network
        // connected), after showing that condition's long Toast.
        boolean isSdCardReady = StorageUtils.isSDCardPresent();
        if (!isSdCardReady) {
            Toast.makeText(context, "未发现SD卡", Toast.LENGTH_LONG).show();
            return false;
        } else if (!StorageUtils.isSdCardWrittenable()) {
            Toast.makeText(context, "SD卡不能读写", Toast.LENGTH_LONG).show();
            return false;
        } else if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, "网络异常，无法下载", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 添加任务
     */
    public final boolean addTask(String taskId, String downloadUrl) {
        if (StringUtils.isNotEmpty(taskId) && checkStorage()) {
            // Unlike startTask, this puts nothing in the table and sets no state. The later
            // addDownLoad callback only changes state for ids already in the table.
            downloader.addTask(taskId, downloadUrl);
            return true;
        }
        return false;
    }

    /**
     * 获取全部任务
     */
    public final List getAllTasks() {
        // Snapshot of all tasks in HashMap order, which has no fixed order.
        List list = new ArrayList();
        Iterator iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            list.add((GameInfo) entry.getValue());
        }
        return list;
    }

    /**
     * 删除任务
     */
    public final synchronized void removeTask(GameInfo task) {
        // The match is by game id, but removal is by the given task's APK URL. If the matching
        // entry is stored under a different URL, nothing is removed and nothing is saved.
        boolean taskExists = false;
        if (task != null) {
            Iterator iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                GameInfo entryTask = (GameInfo) entry.getValue();
                if (entryTask.getGameId() == task.getGameId()) {
                    taskExists = true;
                    break;
                }
            }
        }

        if (taskExists && task != null) {
            tasks.remove(task.getApkUrl());
            saveTasks();
        }
    }

    /**
     * 删除任务及其APK文件
     */
    public final void deleteTask(GameInfo task) {
        // Delegates by APK URL, the table key.
        deleteTask(task.getApkUrl());
    }

    /**
     * 删除任务及其APK文件
     */
    public final void deleteTask(String taskId) {
        if (StringUtils.isNotEmpty(taskId)) {
            GameInfo task = getTask(taskId);
            if (task != null) {
                removeTask(task);
                // 删除APK文件
                File apkFile = new File(Constants.apkDir + "/" + task.getGameId());
                FileUtils.deleteFile(apkFile);
            }
            // Runs even when the id is not in the table, so the downloader's own task is always
            // dropped.
            downloader.deleteTask(taskId);
        }
    }

    /**
     * 暂停任务
     */
    public final void cancelTask(String taskId) {
        if (StringUtils.isNotEmpty(taskId)) {
            if (getTask(taskId) != null) {
                // State 3 is the one startTask later resumes with continueTask.
                setTaskStatus(taskId, 3);
            }
            downloader.pauseTask(taskId);
        }
    }

    /**
     * 恢复任务
     */
    public final boolean resumeTask(String taskId) {
        if (StringUtils.isNotEmpty(taskId) && checkStorage()) {
            // The table state is not changed here.
            return downloader.continueTask(taskId);
        }
        return false;
    }

    /**
     * 检查任务是否存在
     */
    public final boolean isDownloaded(String taskId) {
        // Asks the downloader, not the table.
        return downloader.hasTask(taskId);
    }

    public final boolean addTask(GameInfo task, int failCount) {
        // Same as startTask.
        return startTask(task, failCount);
    }

    /**
     * 启动任务
     */
    public final boolean startTask(GameInfo task, int failCount) {
        if (task != null && StringUtils.isNotEmpty(task.getApkUrl())) {
            // A task that is already active returns true without a new download or report.
            if (!isTaskActive(task)) {
                task.getApkUrl();
                if (checkStorage()) {
                    boolean isDownloading = false;
                    if (task != null && !StringUtils.isEmpty(task.getApkUrl())) {
                        GameInfo existingTask = (GameInfo) tasks.get(task.getApkUrl());
                        isDownloading = existingTask != null && existingTask.getDownloadState() == 3;
                    }

                    // Stored states 3, 4 and 5 all resume the downloader's existing task. Any
                    // other state, or no stored task, adds a new download to apkDir/gameId and
                    // reports it together with failCount.
                    if (isDownloading) {
                        downloader.continueTask(task.getApkUrl());
                    } else {
                        boolean isPaused = false;
                        if (task != null && !StringUtils.isEmpty(task.getApkUrl())) {
                            GameInfo existingTask = (GameInfo) tasks.get(task.getApkUrl());
                            isPaused = existingTask != null && existingTask.getDownloadState() == 4;
                        }

                        if (isPaused) {
                            downloader.continueTask(task.getApkUrl());
                        } else {
                            boolean isError = false;
                            if (task != null && !StringUtils.isEmpty(task.getApkUrl())) {
                                GameInfo existingTask = (GameInfo) tasks.get(task.getApkUrl());
                                isError = existingTask != null && existingTask.getDownloadState() == 5;
                            }

                            if (isError) {
                                downloader.continueTask(task.getApkUrl());
                            } else {
                                downloader.addTask(task.getApkUrl(), Constants.apkDir + "/" + task.getGameId());
                                StatReporter.getInstance().reportAction(
                                        "4",
                                        "2",
                                        String.valueOf(failCount),
                                        String.valueOf(task.getGameId()),
                                        String.valueOf(task.getVersionCode()),
                                        task.getPackageName(),
                                        1
                                );
                            }
                        }
                    }

                    // Whatever branch ran, the given object replaces any stored task for the URL
                    // and is marked downloading. The table is not saved here; it reaches conf.ini
                    // on the next saveTasks, such as the one in the addDownLoad callback.
                    task.setDownloadState(2);
                    tasks.put(task.getApkUrl(), task);
                    return true;
                } else {
                    return false;
                }
            } else {
                // 任务已在下载中
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取任务状态
     */
    public final int getTaskStatus(String taskId) {
        // 0 means an empty id or no stored task.
        if (StringUtils.isEmpty(taskId)) {
            return 0;
        } else {
            GameInfo task = (GameInfo) tasks.get(taskId);
            int status = task != null ? task.getDownloadState() : 0;
            return status;
        }
    }

    /**
     * 获取下载中任务
     */
    public final List getDownloadingTasks() {
        // State 2 only.
        List list = new ArrayList();
        for (Iterator iterator = tasks.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((GameInfo) entry.getValue()).getDownloadState() == 2) {
                list.add((GameInfo) entry.getValue());
            }
        }
        return list;
    }

    /**
     * 获取已完成任务
     */
    public final List getQueuedTasks() {
        // State 6 only.
        List list = new ArrayList();
        for (Iterator iterator = tasks.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((GameInfo) entry.getValue()).getDownloadState() == 6) {
                list.add((GameInfo) entry.getValue());
            }
        }
        return list;
    }

    /**
     * 获取未完成任务
     */
    public final List getPausedTasks() {
        List list = new ArrayList();
        for (Iterator iterator = tasks.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Every state that is not finished, including tasks still downloading (2).
            if (((GameInfo) entry.getValue()).getDownloadState() == 3 ||
                    ((GameInfo) entry.getValue()).getDownloadState() == 2 ||
                    ((GameInfo) entry.getValue()).getDownloadState() == 4 ||
                    ((GameInfo) entry.getValue()).getDownloadState() == 5) {
                list.add((GameInfo) entry.getValue());
            }
        }
        return list;
    }

    /**
     * 检查任务是否处于下载中
     */
    public final synchronized boolean isTaskActive(GameInfo task) {
        if (task == null || StringUtils.isEmpty(task.getApkUrl())) {
            return false;
        }
        GameInfo existingTask = (GameInfo) tasks.get(task.getApkUrl());
        // Active if the table marks it downloading, or if the downloader still holds the URL in
        // its download set whatever the stored state.
        return existingTask != null && (existingTask.getDownloadState() == 2 || downloader.isInDownloadTask(existingTask.getApkUrl()));
    }

    /**
     * 更新任务进度
     */
    private synchronized void updateTaskProgress(String taskId, int progress) {
        if (taskId != null && getTask(taskId) != null) {
            // Stored only in memory until the next saveTasks.
            getTask(taskId).setProgress(progress);
        }
    }

    /**
     * 保存任务列表
     */
    private synchronized void saveTasks() {
        // An empty table writes an empty conf.ini, which init then skips.
        if (tasks.size() == 0) {
            FileUtils2.writeFile("", Constants.dataDir, "conf.ini");
            return;
        }

        JSONArray array = new JSONArray();
        for (Map.Entry entry : (Set<Map.Entry>) tasks.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            GameInfo task = (GameInfo) entry.getValue();
            // A JSONException on one field leaves that object partial, but it is still added to
            // the array.
            try {
                jsonObject.put("game_id", task.getGameId());
                jsonObject.put("name", task.getName());
                jsonObject.put("status", task.getDownloadState());
                jsonObject.put("progress", task.getProgress());
                jsonObject.put("android_pkg_size", task.getApkSize());
                // The APK URL, the table key, is stored under android_pkg_path.
                jsonObject.put("android_pkg_path", task.getApkUrl());
                jsonObject.put("android_pkg_name", task.getPackageName());
                jsonObject.put("icon_url", task.getLogoUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonObject);
        }
        FileUtils2.writeFile(array.toString(), Constants.dataDir, "conf.ini");
    }
}
