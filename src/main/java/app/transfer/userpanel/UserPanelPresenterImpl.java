/*
 * Animates the user panel from download snapshots. While tasks run it blanks the centre text and
 * keeps the arrow animation going; once progress hits 100 or no tasks remain, it shows the finish
 * text and ends the animation. It listens between start() and stop() on its own
 * DownloadTaskManager, created in the constructor, not on the session holder's manager.
 */
package app.transfer.userpanel;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.trans.userpanel.UserPanelFragment;
import app.localfile.header.DownloadTaskManager;

public class UserPanelPresenterImpl implements UserPanelPresenter {


    public UserPanelView view;
    public DownloadTaskManager transferManager;

    public UserPanelPresenterImpl(UserPanelView view) {
        this.view = view;
        view.setPresenter(this);
        transferManager = new DownloadTaskManager();
    }

    public DownloadTaskManager.SnapshotListener progressListener = new DownloadTaskManager.SnapshotListener() {
        @Override
        public void onSnapshot(DownloadTaskManager.Snapshot snapshot) {
            DownloadTaskManager.GroupStats total = snapshot.total;
            int sendCount = total.taskCount;
            int progress = total.getProgress();
            if (progress == 100 || sendCount == 0) {
                UserPanelFragment fragment = (UserPanelFragment) view;
                fragment.centerText.setDmText(R.string.trans_user_panel_finish);
                fragment.arrowAnimator.end();
                fragment.animationRunning = false;
            } else {
                UserPanelFragment fragment = (UserPanelFragment) view;
                fragment.centerText.setText("");
                // animationRunning keeps each running snapshot from restarting the animator; it is
                // cleared on finish so the next transfer starts the animator again.
                if (!fragment.animationRunning) {
                    fragment.arrowAnimator.start();
                    fragment.animationRunning = true;
                }
            }
        }
    };

    @Override
    public void start() {
        transferManager.registerListener(progressListener);
    }

    @Override
    public void stop() {
        transferManager.unregisterListener();
    }
}
