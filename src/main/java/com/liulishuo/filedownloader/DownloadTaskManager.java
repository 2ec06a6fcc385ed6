/*
 * Keeps two in-memory lists of download records, one for downloads in progress and one for
 * finished downloads. Both are loaded from two database tables when the instance is built, and the
 * database is updated alongside them as records are added, finished or deleted. Downloads are
 * created through the FileDownloader library with one shared listener, and each created task is
 * mapped to its record. Through that mapping, callbacks fill in the total size, move the record to
 * the finished list on completion and push each state change into the adapter's matching view
 * holder. One instance is shared through getInstance, and the download service connection is
 * observed on behalf of a weakly held activity.
 */
package com.liulishuo.filedownloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.norrinix.ykt.mvp.view.learn.DownloadingActivity;

import edu.melvora.swant.baselib.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTaskManager {

    /**
     * 下载中列表
     */
    private List<DownloadDBModel> modelList;
    /**
     * Finished downloads, loaded from the downloaded table and grown by remove when a download
     * completes.
     */
    private List<DownloadDBModel> doneModelList;

    /**
     * 适配器
     */
    public DownloadAdapter mDownloadingAdapter;

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static DownloadTaskManager sManager;

    /**
     * 每个任务id对应的task
     */
    private SparseArray<BaseDownloadTask> taskSparseArray;

    /**
     * 每个 BaseDownloadTask 对应的数据库记录
     */
    private HashMap<BaseDownloadTask, DownloadDBModel> fileSizeMap;

    /**
     * 数据库
     */
    private DBController dbController;

    /**
     * The one service-connection listener currently registered; replaced on each registration and
     * cleared on unregistration.
     */
    private FileDownloadConnectListener listener;

    /**
     * Shared by every task built in setConfig, so each callback must find its task in fileSizeMap;
     * progress and completed read the map entry directly and need it to exist.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            updateHaveProgress(task, soFarBytes, totalBytes, FileDownloadStatus.pending);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            update(task, FileDownloadStatus.started);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            updateHaveProgress(task, soFarBytes, totalBytes, FileDownloadStatus.connected);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A new record stores "0" as its size, so the real size is written once, on the first
            // progress callback. The result is whole megabytes, rounded down: 5,242,880 bytes
            // gives 5 and is stored as "5M", while 1,500,000 bytes gives "1M". Anything under one
            // megabyte becomes "0M", which no longer equals "0", so it is not rewritten.
            if (fileSizeMap.get(task).getTotal_size().equals("0")) {//如果记录总大小为0
                fileSizeMap.get(task).setTotal_size(totalBytes / 1024 / 1024 + "M");//获取真实大小
            }
            updateHaveProgress(task, soFarBytes, totalBytes, FileDownloadStatus.progress);//实际进度刷新
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            blockcomplete(task, FileDownloadStatus.blockComplete);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            //完成后移除任务添加到已完成列表
            //如果该任务已存在已完成清单中则不执行任何操作

            remove(fileSizeMap.get(task));

            update(task, FileDownloadStatus.completed);
            //修改文件后缀
            String oldpath = task.getPath();
            File temp = new File(oldpath);
            // Renames the finished file to its own path minus the last nine characters.
            temp.renameTo(new File(oldpath.substring(0, oldpath.length() - 9)));

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            updateHaveProgress(task, soFarBytes, totalBytes, FileDownloadStatus.paused);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            update(task, FileDownloadStatus.error);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            update(task, FileDownloadStatus.warn);
        }
    };

    /**
     * The context from the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static DownloadTaskManager getInstance(Context context) {
        if (sManager == null) sManager = new DownloadTaskManager(context);
        return sManager;
    }

    public DownloadTaskManager(Context context) {
        this.dbController = new DBController(context);
        // Both lists are read from their tables here, and the adapter is built over the
        // downloading list.
        this.modelList = dbController.getAllTasks("vedio_tasks_manger");
        this.doneModelList = dbController.getAllTasks("downloaded_tasks_manger");
        this.mDownloadingAdapter = new DownloadAdapter(modelList);
        this.fileSizeMap = new HashMap<>();
        this.taskSparseArray = new SparseArray<>();

    }

    /**
     * True when any downloading record has a URL equal to the argument.
     */
    public boolean isWait(String vid) {
        for (DownloadDBModel model : modelList
        ) {
            if (model.getUrl().equals(vid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The downloading list must be non-empty. Only slots 0 (first record's title) and 1 (summed
     * size in megabytes) are filled; the other three stay null.
     */
    public String[] getDownloadingInfo() {
        String[] ss = new String[5];
        ss[0] = modelList.get(0).getTitle();
        ss[1] = totalsize(modelList);
        return ss;
    }

    private String totalsize(List<DownloadDBModel> modelList) {
        long size = 0;
        for (int i = 0; i < modelList.size(); i++) {
            // Sizes are stored as strings such as "5M", so the "M" is stripped before parsing;
            // records still at "0" add nothing. For example, "5M", "0" and "12M" sum to "17".
            size += Long.parseLong(modelList.get(i).getTotal_size().replace("M", ""));
        }
        return String.valueOf(size);
    }

    /**
     * Clears only the in-memory lists; the database rows are kept.
     */
    public void clean() {
        modelList.clear();
        doneModelList.clear();
    }

    /**
     * Only the map's values are used. A running task is paused before its record, its list entry
     * and its partial ".temp" file are removed, and it is dropped from the task array.
     */
    public void removeDownloadingItem(HashMap<Integer, DownloadDBModel> map) {
        for (Map.Entry<Integer, DownloadDBModel> i : map.entrySet()) {

            DownloadDBModel object = i.getValue();
            BaseDownloadTask task = taskSparseArray.get(object.getId());
            if (task != null && task.isRunning()) {
                task.pause();
            }

            taskSparseArray.remove(object.getId());

            if (null != object) {
                dbController.deleteTask(object);
                modelList.remove(object);
                FileUtils.deleteFile(object.getPath() + ".temp");
            }
        }
    }

    /**
     * Deletes each finished record from its table and list, together with the downloaded file at
     * the record's path.
     */
    public void removeDownloadedItem(HashMap<Integer, DownloadDBModel> map) {
        for (Map.Entry<Integer, DownloadDBModel> i : map.entrySet()) {
            DownloadDBModel object = i.getValue();
            if (null != object) {
                dbController.deleteDownloadedTask(object);
                doneModelList.remove(object);
                FileUtils.deleteFile(object.getPath());
            }
        }
    }

    /**
     * 设置下载列表
     *
     * @param title
     * @param url
     * @param fileLocal 下载路径
     * @return BaseDownloadTask
     */

    public BaseDownloadTask setDownload(String title, String url, String fileLocal, String course_id, String lecture_id, String course_name) {
        // The task is only configured and returned; the caller has to start it.
        return setConfig(title, url, fileLocal, course_id, lecture_id, course_name);
    }

    /**
     * 新路径
     *
     * @param title
     * @param url
     * @param fileLocal 下载路径
     * @return BaseDownloadTask
     */
    public BaseDownloadTask setDownload(String title, String url, String fileLocal, boolean audio, int hd, String course_name) {
        return setConfig(title, url, fileLocal, audio, hd, course_name);
    }

    public void stopDownload(int downloadCode) {
        FileDownloader.getImpl().pause(downloadCode);
    }

    public void stopDownloadAll() {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Binds the download service if needed, builds a task that reports to the shared listener and
     * creates its record with size "0". The task is keyed to that record so callbacks can find it.
     * If a record with the same URL and path already exists, the new task is mapped to that
     * existing record.
     */
    private BaseDownloadTask setConfig(String title, String url, String fileLocal, String course_id, String lecture_id, String course_name) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
        BaseDownloadTask downloadTask = FileDownloader.getImpl()
                .create(url)
                .setPath(fileLocal)
                .setCallbackProgressTimes(100)
                .setListener(downloadListener);

        DownloadDBModel downloadDBModel = addTask(title, url, fileLocal, course_id, lecture_id, course_name, "0");
        fileSizeMap.put(downloadTask, downloadDBModel);
        return downloadTask;
    }

    /**
     * Same flow as the course overload, but the record carries the audio flag and hd value instead
     * of course and lecture ids.
     */
    private BaseDownloadTask setConfig(String title, String url, String fileLocal, boolean audio, int hd, String course_name) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
        BaseDownloadTask downloadTask = FileDownloader.getImpl()
                .create(url)
                .setPath(fileLocal)
                .setCallbackProgressTimes(100)
                .setListener(downloadListener);

        DownloadDBModel downloadDBModel = addTask(title, url, fileLocal, audio, hd, course_name, "0");
        fileSizeMap.put(downloadTask, downloadDBModel);
        return downloadTask;
    }

    private void blockcomplete(BaseDownloadTask task, int code) {

    }

    /**
     * 更新ViewHolder
     *
     * @param task
     * @param code
     */
    private void update(BaseDownloadTask task, int code) {
        // Callbacks for a task without a current holder, such as an off-screen row, are dropped.
        // Codes other than error, completed and started, such as warn, change nothing.
        DownloadAdapter.DownloadListViewHolder holder = mDownloadingAdapter.checkCurrentHolder(task);
        if (null == holder) {
            return;
        }
        switch (code) {
            case FileDownloadStatus.error://失败
                holder.updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                // Error and completion end the task's life in the view, so it is dropped from the
                // task array.
                removeTaskForViewHolder(task.getId());
                break;
            case FileDownloadStatus.completed://下载完成
                holder.updateDownloaded();
                removeTaskForViewHolder(task.getId());
                break;
            case FileDownloadStatus.started://开始下载
                holder.updateNotDownloaded(FileDownloadStatus.started, 0, 0);
                break;
        }
    }

    /**
     * 更新ViewHolder
     *
     * @param task
     * @param soFarBytes
     * @param totalBytes
     * @param code
     */
    private void updateHaveProgress(BaseDownloadTask task, int soFarBytes, int totalBytes, int code) {
        // Paused is drawn as not downloading, while pending, connected and progress are drawn as
        // downloading. Any other code is ignored.
        DownloadAdapter.DownloadListViewHolder holder = mDownloadingAdapter.checkCurrentHolder(task);
        if (null == holder) {
            return;
        }

        switch (code) {
            case FileDownloadStatus.paused:
                holder.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
                break;
            case FileDownloadStatus.pending:
                holder.updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
                break;
            case FileDownloadStatus.connected:
                holder.updateDownloading(FileDownloadStatus.connected, soFarBytes, totalBytes);
                break;
            case FileDownloadStatus.progress:
                holder.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
                break;
        }

    }

    /**
     * Keys the task by its download id so updateViewHolder can reach it later.
     */
    public void addTaskForViewHolder(BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(final int id) {
        taskSparseArray.remove(id);
    }

    /**
     * Stores the holder as the task's tag; does nothing when no task is registered under the id.
     */
    public void updateViewHolder(final int id, final DownloadAdapter.DownloadListViewHolder holder) {
        BaseDownloadTask task = taskSparseArray.get(id);
        if (task != null) {
            task.setTag(holder);
        }
    }

    public void releaseTask() {
        taskSparseArray.clear();
    }

    /**
     * Any earlier listener is removed first, so at most one is registered. The activity is held
     * weakly and skipped once it has been collected; both connecting and disconnecting ask it to
     * refresh its list.
     */
    private void registerServiceConnectionListener(final WeakReference<DownloadingActivity> activityWeakReference) {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }

        listener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }
                activityWeakReference.get().postNotifyDataChanged();
            }

            @Override
            public void disconnected() {
                if (activityWeakReference == null
                        || activityWeakReference.get() == null) {
                    return;
                }
                activityWeakReference.get().postNotifyDataChanged();
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    /**
     * The listener is registered only when the service is not yet connected; if it is already
     * connected, no listener is added.
     */
    public void onCreate(final WeakReference<DownloadingActivity> activityWeakReference) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            registerServiceConnectionListener(activityWeakReference);
        }
    }

    public void onDestroy() {
        unregisterServiceConnectionListener();
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * Moves a record from downloading to finished: it is written to the downloaded table, and the
     * returned copy is added to the finished list unless an equal one is already there. The record
     * is then deleted from the downloading table and list. Nothing happens when the record is
     * already in the finished list.
     */
    public void remove(DownloadDBModel task) {
        if (!(doneModelList.contains(task))) {
            DownloadDBModel model = dbController.addDownloadedTask(task);
            if (null != model && !doneModelList.contains(model)) {
                doneModelList.add(model);
            }
            dbController.deleteTask(task);
            modelList.remove(task);
        }
    }

    public DownloadDBModel get(int pos) {
        return modelList.get(pos);
    }

    public DownloadDBModel getDoneModel(int pos) {
        return doneModelList.get(pos);
    }

    public DownloadDBModel getDoneById(int id) {
        for (DownloadDBModel model : doneModelList) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    public DownloadDBModel getById(int id) {
        for (DownloadDBModel model : modelList) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Status, total and so-far bytes come straight from FileDownloader, keyed by download id.
     */
    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public int getTaskCounts() {
        return modelList.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this manager.
     */
    public List<DownloadDBModel> getModelList() {
        return modelList;
    }

    public List<DownloadDBModel> getDoneModelList() {
        return doneModelList;
    }

    /**
     * 使用默认下载路径添加任务，任务已经存在则不添加
     *
     * @param title  标题
     * @param url    下载链接
     * @param course_id
     * @param lecture_id
     * @param course_name
     * @param status 下载状态
     * @return
     */
    public DownloadDBModel addTask(String title, String url, String course_id, String lecture_id, String course_name, String status) {
        // The path comes from createPath; an empty URL gives a null path, so null is returned.
        return addTask(title, url, createPath(url), course_id, lecture_id, course_name, status);
    }

    /**
     * 添加下载项到数据库
     *
     * @param title      标题
     * @param url        下载链接
     * @param path       下载路径
     * @param course_id
     * @param lecture_id
     * @param course_name
     * @param complete   下载状态
     * @return
     */
    public DownloadDBModel addTask(String title, String url, String path, String course_id, String lecture_id, String course_name, String complete) {
        // Records with an empty URL or path are not created, and null is returned instead.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        // A record already in the downloading list with the id FileDownloader generates for this
        // URL and path is returned as-is, with no database write.
        DownloadDBModel downloadDBModel = this.getById(FileDownloadUtils.generateId(url, path));
        if (downloadDBModel != null) {
            return downloadDBModel;
        }

        DownloadDBModel model = dbController.addTask(title, url, path, course_id, lecture_id, course_name, complete);
        // The list grows only when the database insert returned a record.
        if (model != null) modelList.add(model);

        return model;
    }


    /**
     * Same checks and de-duplication as the course overload, storing the audio flag and hd value
     * instead.
     */
    public DownloadDBModel addTask(String title, String url, String path, boolean audio, int hd, String course_name, String complete) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        DownloadDBModel downloadDBModel = this.getById(FileDownloadUtils.generateId(url, path));
        if (downloadDBModel != null) {
            return downloadDBModel;
        }

        DownloadDBModel model = dbController.addTask(title, url, path, audio, hd, course_name, complete);
        if (model != null) modelList.add(model);

        return model;
    }

    public String createPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Uses the library's default save location for this URL.
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

}
