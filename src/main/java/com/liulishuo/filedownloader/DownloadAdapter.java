/*
 * Binds download list rows to entries kept by DownloadTaskManager and drives each row's progress
 * bar, size text, status text and selection checkbox. onBindViewHolder fetches a model by
 * position, registers the holder with the manager, then picks updateDownloading,
 * updateNotDownloaded or updateDownloaded from the task status and whether the target or temp file
 * exists. In manager mode a tap toggles the model's checked flag and its entry in mDeleteMap,
 * which deleteItem hands to the manager. Otherwise a tap pauses or restarts the download according
 * to the holder's canDownload flag. While a row is in progress, a Handler loop shows a speed once
 * a second until another renderer stops it.
 */
package com.liulishuo.filedownloader;

import android.net.TrafficStats;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.norrinix.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * getItemCount and onBindViewHolder read rows from DownloadTaskManager, not from the dataSource
 * handed to super.
 */
public class DownloadAdapter extends MyBaseAdapter<DownloadAdapter.DownloadListViewHolder,DownloadDBModel> {
    /**
     * Set only from the model bound at position 0.
     */
    private String lastCourseName = "";

    public DownloadAdapter(List<DownloadDBModel> dataSource) {
        super(dataSource);
    }

    public class DownloadListViewHolder extends MyBaseViewHolder {
      CheckBox cbSelect;
        TextView tvTitle;
        ProgressBar pbDownload;
        TextView tvAlreadyDownload;
        TextView tvStatus;
        LinearLayout llItem;
        TextView tv_type;

        DownloadListViewHolder(View itemView) {
            super(itemView);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_selecter);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            pbDownload = (ProgressBar) itemView.findViewById(R.id.pb_download);
            tvAlreadyDownload = (TextView) itemView.findViewById(R.id.tv_size);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_downloading_status);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_type=(TextView)itemView.findViewById(R.id.tv_type);

        }

        /**
         * id is compared with task.getId() in checkCurrentHolder; position is what the click
         * handler uses to re-read the model.
         */
        private int id;
        private int position;
        private DownloadDBModel model;

        public void update(int id,int position, final DownloadDBModel model) {

            this.id = id;
            this.position = position;
            this.model=model;
        }

        /**
         * Stops the speed loop, fills the bar and hides the size text, then specialUpdate queues
         * the row's removal; canDownload false means a tap on this row pauses.
         */
        public void updateDownloaded(){
            if (handler != null) {
                handler.removeCallbacks(runnable);
                runnable=null;
                handler=null;
            }
            this.pbDownload.setMax(1);
            this.pbDownload.setProgress(1);
            this.tvAlreadyDownload.setVisibility(View.GONE);
            // totalsize is only set when updateDownloading started the speed loop on this holder,
            // so otherwise a null is stored.
            this.model.setTotal_size(totalsize);
            specialUpdate(model);
            this.canDownload=false;

        }

        /**
         * Example: sofar 25 and total 100 give 0.25, so progress 25 of 100; zero or unknown sizes
         * give an empty bar with max 1.
         */
        public void updateNotDownloaded(final int status, final long sofar, final long total) {
            if (sofar > 0 && total > 0) {
                final float percent = sofar
                        / (float) total;
                pbDownload.setMax(100);
                pbDownload.setProgress((int) (percent * 100));
            } else {
                pbDownload.setMax(1);
                pbDownload.setProgress(0);
            }

            tvAlreadyDownload.setVisibility(View.VISIBLE);
            // Sizes are shown in MB with one decimal. Example: sofar 3,500,000 gives
            // 3,500,000 / 1,048,576 = 3.34, shown as "3.3M".
            String sum = String.format("%.1fM", sofar / (1024f * 1024));
            String sumTotal = String.format("%.1fM", total / (1024f * 1024));
            tvAlreadyDownload.setText(sum +"/"+sumTotal);

            // Every branch stops the speed loop; only paused keeps the size text visible, while
            // error and other statuses hide it with INVISIBLE so it still takes its space.
            switch (status) {
                case FileDownloadStatus.error:
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        runnable=null;
                        handler=null;
                    }
                    tvAlreadyDownload.setVisibility(View.INVISIBLE);
                    break;
                case FileDownloadStatus.paused:
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        runnable=null;
                        handler=null;
                    }
                    break;
                default:
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        runnable=null;
                        handler=null;
                    }
                    tvAlreadyDownload.setVisibility(View.INVISIBLE);
                    break;
            }
            // canDownload true tells the click handler that the next tap builds and starts a new
            // task instead of pausing.
            this.canDownload=true;
        }

        /**
         * Status text is set for pending, started and connected; for progress it is left to the
         * speed loop, which this method starts once per holder.
         */
        public void updateDownloading(final int status, final long sofar, final long total) {
            final float percent = sofar
                    / (float) total;
            pbDownload.setMax(100);
            pbDownload.setProgress((int) (percent * 100));
            tvAlreadyDownload.setVisibility(View.VISIBLE);

            switch (status) {
                case FileDownloadStatus.pending:
                    tvStatus.setText(R.string.download_status_pending);
                    break;
                case FileDownloadStatus.started:
                    tvStatus.setText(R.string.download_status_started);
                    break;
                case FileDownloadStatus.connected:
                    tvStatus.setText(R.string.download_status_connected);
                    break;
                case FileDownloadStatus.progress:
                    // A Handler built with no Looper binds to the calling thread's looper, so this
                    // must run on a looper thread such as the one calling onBindViewHolder.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // The null check keeps a single loop per holder; later progress calls only
                    // refresh the bar and size text.
                    if (runnable == null) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                //定时器运行时如果被清除了，也就没有handler了
                                if (handler != null) {
                                    // getTotalRxBytes counts bytes received by the whole device
                                    // since boot, so the speed covers all traffic, here in KB.
                                    long total = TrafficStats.getTotalRxBytes()/1024;
                                    long m_timeStamp = System.currentTimeMillis();
                                    // At least 1 ms, so the division below never divides by zero.
                                    long times = (m_timeStamp - lastTimeStamp) > 0 ? (m_timeStamp - lastTimeStamp) : 1;
                                    // Example: 2048 KB more over 1000 ms gives 2048 KB/s, above
                                    // 1024, shown as "2mb/s" because the division is integer.
                                    long result = (total - lastTotalRxBytes) * 1000 / times;
                                    if (result > 1024) {
                                        tvStatus.setText(String.valueOf(result / 1024) + "mb/s");
                                    } else
                                        tvStatus.setText(String.valueOf(result) + "kb/s");
                                    lastTimeStamp = m_timeStamp;
                                    lastTotalRxBytes = total;
                                    // The loop reschedules itself every second until a renderer
                                    // sets handler and runnable to null.
                                    handler.postDelayed(runnable, 1000);
                                    runnable.toString();
                                }
                            }
                        };
                        handler.post(runnable);
                        // Whole MB by integer division: 15,000,000 bytes / 1,048,576 gives "14M";
                        // updateDownloaded later copies it onto the model.
                        totalsize = String.valueOf(total / (1024 * 1024)) + "M";
                    }
                    break;
            }
            String sum = String.format("%.1fM", sofar / (1024f * 1024));
            String sumTotal = String.format("%.1fM", total / (1024f * 1024));
            tvAlreadyDownload.setText(sum +"/"+sumTotal);
            // canDownload false makes the next tap pause this task.
            this.canDownload=false;
        }

        Handler handler;
        Runnable runnable;
        private long lastTotalRxBytes = 0;
        private long lastTimeStamp = 0;
        private String totalsize;
        private boolean canDownload = true;
    }
    public boolean canCilck=false;
public boolean isManager=false;

    /*
    检查当前holder是否时最新的
     */
    public DownloadListViewHolder checkCurrentHolder(final BaseDownloadTask task){
        // The task's tag must be a DownloadListViewHolder or null, since it is cast directly.
        DownloadListViewHolder  holder = (DownloadListViewHolder) task.getTag();
        if (holder==null){
            return null;
        }
        // Holders are reused for other rows and update() changes their id, so a mismatch means the
        // tagged holder now shows a different model and null is returned.
        if (holder.id!=task.getId()){
            return null;
        }
        return holder;

    }
    /**
     * The post runs on the calling thread's looper after the current call returns, so the manager
     * removal and rebinding do not happen in the middle of a bind.
     */
    private void specialUpdate(final DownloadDBModel model){
        Handler handler1 = new Handler();
        handler1.post(new Runnable() {
            @Override
            public void run() {
                DownloadTaskManager.getInstance(mContext).remove(model);
                DownloadAdapter.this.notifyDataSetChanged();
            }
        });
    }
    /**
     * flag is true while at least one row is selected; is_exit is true only when called from
     * deleteItem.
     */
    public interface HasDeleteListener {
        public void onHasDelete(boolean flag,boolean is_exit);
    }

    public HasDeleteListener mListener;

    public void setListener(HasDeleteListener listener) {
        this.mListener = listener;
    }

    /**
     * Rebinds every row so checkboxes appear or disappear with the mode.
     */
    public void setManagerFlag(boolean idManager){
        this.isManager=idManager;
        DownloadAdapter.this.notifyDataSetChanged();
    }
    public boolean getManagerFlag(){
        return isManager;
    }
    /**
     * Keyed by model id, so selecting a row adds it once and deselecting removes it.
     */
    public HashMap<Integer,DownloadDBModel> mDeleteMap=new HashMap<>();
    /**
     * setListener must have been called first, since mListener is used without a null check; the
     * map is cleared only after the manager has been given it.
     */
    public void deleteItem() {
        DownloadTaskManager.getInstance(mContext).removeDownloadingItem(mDeleteMap);
        mDeleteMap.clear();
        mListener.onHasDelete(false,true);
        this.notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return DownloadTaskManager.getInstance(mContext).getTaskCounts();
    }

    @Override
    public DownloadListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading, parent, false);
        return new DownloadListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadListViewHolder holder, final int position) {

       // A null model returns early, leaving the reused holder showing its previous content.
       final DownloadDBModel model = DownloadTaskManager.getInstance(mContext).get(position);
        if (model==null){
            return;
        }
        // canCilck is one field for all rows, so the latest bind decides whether taps act: true
        // here, false when the manager is not ready.
        canCilck=true;
        // The conditional operator binds after the concatenation, so only video rows can get the
        // "(HD)" suffix; audio rows show the first string alone.
        holder.tv_type.setText(model.isAudio()?"音频":"视频"+(model.isHd()?"(HD)":""));
        if (isManager){
            holder.cbSelect.setVisibility(View.VISIBLE);
        }else{
            holder.cbSelect.setVisibility(View.GONE);
        }
        lastCourseName.equals(model.getCourse_name());

        if (position==0){
            lastCourseName=model.getCourse_name();
        }
        holder.update(model.getId(),position, model);

        // Registered by model id so the manager can reach this holder for that model's task.
        DownloadTaskManager.getInstance(mContext).updateViewHolder(holder.id,holder);
        holder.llItem.setTag(holder);
        holder.tvTitle.setText(model.getTitle());
        holder.cbSelect.setChecked(model.checked);
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isManager) {
                    if (canCilck){
                        // canDownload false means the row is downloading or finished, so the tap
                        // pauses by model id and sets the status text at once.
                        if (!holder.canDownload){
                            FileDownloader.getImpl().pause(holder.id);
                            holder.tvStatus.setText("已暂停");
                        }else{
                            // Re-reads the model at the position from the last bind, then builds a
                            // task from its stored fields and registers it before starting it.
                            DownloadDBModel item = DownloadTaskManager.getInstance(mContext).get(holder.position);
                            BaseDownloadTask task = DownloadTaskManager.getInstance(mContext).setDownload(item.getTitle(), item.getUrl(), item.getPath(), item.getCourse_id(), item.getLecture_id(), item.getCourse_name());
                            DownloadTaskManager.getInstance(mContext).addTaskForViewHolder(task);
                            DownloadTaskManager.getInstance(mContext).updateViewHolder(holder.id, holder);
                            task.start();
                        }
                    }

                } else {
                    // Each tap flips checked and keeps mDeleteMap in step, then tells the listener
                    // whether anything is still selected.
                    if (model.checked) {
                        model.checked = false;
                        mDeleteMap.remove(model.getId());
                    } else {
                        model.checked = true;
                        mDeleteMap.put(model.getId(),model);
                    }
                    holder.cbSelect.setChecked(model.checked);
                    if (mDeleteMap.size()>0){
                        mListener.onHasDelete(true,false);
                    }else{
                        mListener.onHasDelete(false,false);
                    }
                }
            }
        });
        // If the manager is not ready, the row keeps whatever progress views the holder last had
        // and taps are disabled.
        if (DownloadTaskManager.getInstance(mContext).isReady()) {
            final int status = DownloadTaskManager.getInstance(mContext).getStatus(model.getId(), model.getPath());
                // Active statuses go straight to the downloading renderer without checking files
                // on disk.
                if (status==FileDownloadStatus.pending||status==FileDownloadStatus.started||status==FileDownloadStatus.connected){
                    holder.updateDownloading(status, DownloadTaskManager.getInstance(mContext).getSoFar(model.getId()), DownloadTaskManager.getInstance(mContext).getTotal(model.getId()));

                }else{
                    //真的没下载
                    File videoORaudio=new File(model.getPath());
                    File videoTmp=new File(FileDownloadUtils.getTempPath(model.getPath()));
                    // With neither the final nor the temp file present the row shows as not
                    // downloaded with zero sizes, whatever the status.
                    if (!videoORaudio.exists()&&!videoTmp.exists()){
                        holder.updateNotDownloaded(status, 0, 0);
                    }else{
                        //可能已经下载完了
                        if (status==FileDownloadStatus.completed){
                            holder.updateDownloaded();
                        }else if (status==FileDownloadStatus.progress){
                            holder.updateDownloading(status, DownloadTaskManager.getInstance(mContext).getSoFar(model.getId()), DownloadTaskManager.getInstance(mContext).getTotal(model.getId()));
                        }else{
                            holder.updateNotDownloaded(status, DownloadTaskManager.getInstance(mContext).getSoFar(model.getId()), DownloadTaskManager.getInstance(mContext).getTotal(model.getId()));
                        }
                    }
                }
        } else {
            canCilck=false;
        }
    }
}
