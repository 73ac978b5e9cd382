/*
 * Turns download snapshots from the shared session manager into transfer-bar updates. It keeps a
 * byte/time baseline, throttles refreshes to one per 500 ms while work runs, and derives speed and
 * seconds left from that baseline. On completion it shows a final status, clears the shared tasks
 * and resets the baseline. Every method casts the view to TransBarFragment, so only that view
 * works here.
 */
package app.transfer.bar;

import android.util.Log;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;
import app.file2.FileUtils2;
import app.localfile.header.DownloadTaskManager;

public class TransBarPresenterImpl implements TransBarPresenter {

    public final String logTag = TransBarPresenterImpl.class.getSimpleName();

    public TransBarView view;
    // 记录上一次更新UI的时间点，避免频繁更新（界面卡顿）
    public long lastUpdateTime = -1;
    /**
     * -1 here, in startTime and in lastType means no measurement is running.
     */
    public long startBytes = -1;
    public long startTime = -1;
    public int lastType = -1;

    public TransBarPresenterImpl(TransBarView view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Only modes 2 and 3 are handled; any other value leaves the mode and button text unchanged.
     */
    public void setSelectMode(int selectMode) {
        TransBarFragment transBarFragment = (TransBarFragment) view;
        if (selectMode == 2) {
            transBarFragment.selectMode = 2;
            transBarFragment.clearButton.setDmText(R.string.trans_records_select_all);
        } else if (selectMode == 3) {
            transBarFragment.selectMode = 3;
            transBarFragment.clearButton.setDmText(R.string.trans_records_remove_select);
        }
    }

    /**
     * Returns false if the fragment was already in mode 1, else true. Either way it resets to mode
     * 1 and, when attached, notifies the activity, which must implement TransBarListener or the
     * cast fails.
     */
    public boolean toggleClearMode() {
        TransBarFragment transBarFragment = (TransBarFragment) view;
        boolean needNotice = true;
        if (transBarFragment.selectMode == 1) {
            needNotice = false;
        }
        transBarFragment.selectMode = 1;
        transBarFragment.clearButton.setDmText(R.string.trans_records_clear);
        if (transBarFragment.getActivity() != null) {
            ((TransBarFragment.TransBarListener) transBarFragment.getActivity()).onSelectModeChanged(transBarFragment.selectMode);
        }
        return needNotice;
    }

    public DownloadTaskManager.SnapshotListener progressListener = new DownloadTaskManager.SnapshotListener() {
        @Override
        public void onSnapshot(DownloadTaskManager.Snapshot snapshot) {
            // The baseline restarts on the first snapshot (all fields -1) or whenever failedCount
            // differs from the recorded one, such as after a retry.
            if ((startBytes != -1 || startTime != -1 || lastType != -1) && (lastType == snapshot.total.failedCount)) {
                // normal do nothing
            } else {
                // start or retry failed
                startBytes = snapshot.total.doneBytes;
                startTime = System.currentTimeMillis();
                lastType = snapshot.total.failedCount;
                Log.d(logTag, "mStartBytesCount = " + startBytes + "   mStartTime = " + startTime);
            }
            DownloadTaskManager.GroupStats total = snapshot.total;
            int transferCount = total.taskCount;
            int progress = total.getProgress();
            if (progress == 100 || transferCount == 0) {
                // finish
            } else {
                // 限制更新频率
                long curTime = System.currentTimeMillis();
                long span = curTime - lastUpdateTime;
                // lastUpdateTime starts at -1, so the first running snapshot passes; one arriving
                // 300 ms after the last shown update returns here.
                if (span < 500) {
                    return;
                }
                lastUpdateTime = System.currentTimeMillis();
            }

            long countDiff = snapshot.total.doneBytes - startBytes;
            long timeDiff = System.currentTimeMillis() - startTime;
            // countDiff*1000 < timeDiff would give a speed of 0, and the division below would then
            // divide by zero.
            if (timeDiff <= 0 || countDiff <= 0 || countDiff * 1000 < timeDiff) {
                // do nothing
            } else {
                // Example: 3,000,000 bytes in 1,500 ms is 2,000,000 bytes/s; with 10,000,000 bytes
                // left this gives 5 seconds.
                long speed = countDiff * 1000 / timeDiff;
                long leftSeconds = (total.totalBytes - total.doneBytes) / speed;
                ((TransBarFragment) view).updateTransferStatus(transferCount, progress, FileUtils2.formatSizeShort(speed) + "/s", leftSeconds);
            }
            // Overwrites any speed shown above with an empty speed and zero seconds, then clears
            // the shared tasks and resets the baseline.
            if (progress == 100 || transferCount == 0) {
                ((TransBarFragment) view).updateTransferStatus(transferCount, progress, "", 0L);
                TransSessionHolder.getInstance().transferManager.clearTasks();
                startBytes = -1;
                startTime = -1;
                lastType = -1;
            }
        }
    };

    @Override
    public void start() {
        TransSessionHolder instance = TransSessionHolder.getInstance();
        if (progressListener != null){
            instance.transferManager.registerListener(progressListener);
        } else {
            instance.transferManager.registerListener(instance.listener);
        }
    }

    @Override
    public void stop() {
        TransSessionHolder instance = TransSessionHolder.getInstance();
        // Gives the manager's listener field back to the holder's default listener and clears the
        // baseline, so the next start() measures afresh.
        instance.transferManager.listener = instance.listener;
        startBytes = -1;
        startTime = -1;
        lastType = -1;
    }

}
