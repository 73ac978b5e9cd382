/*
 * Runs the outcome of a profile cache task on the thread behind a given Handler. The executor
 * posts each Runnable to that Handler, and a Delivery turns its CacheResult code into one of three
 * actions. Integer.MAX_VALUE removes the task from its manager's pending list. Any other non-zero
 * code reports failure for the task's user id, and zero hands the value, as a UserProfile, to the
 * listener. Every branch casts the task to ProfileFetchTask.
 */
package app.cache;

import android.os.Handler;

import user.account.UserProfile;

import com.zenbezo.minishare.manager.profile.ProfileManager;

import java.util.concurrent.Executor;

/**
 * 缓存回调分发
 */
public class CallbackDispatcher {

    /**
     * Posting through the Handler queues each command for the Handler's thread instead of running
     * it on the caller's thread.
     */
    public final Executor executor;

    public CallbackDispatcher(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    //切换的执行线程
    public class Delivery implements Runnable {
        public final CacheTask task;
        public final CacheResult result;

        public Delivery(CacheTask task, CacheResult result) {
            this.task = task;
            this.result = result;
        }

        @Override
        public void run() {
            int code = result.code;
            if (code == Integer.MAX_VALUE) {
                //从管理器的任务列表中移除
                ProfileManager.ProfileFetchTask profileTask = (ProfileManager.ProfileFetchTask) task;
                ProfileManager manager = profileTask.owner();
                // Removal holds the pendingTasks list's own monitor, which other code must also
                // hold to change that list consistently.
                synchronized (manager.pendingTasks) {
                    manager.pendingTasks.remove(profileTask);
                }
            } else if (code != 0) {
                //失败回调
                ProfileManager.ProfileFetchTask profileTask = (ProfileManager.ProfileFetchTask) task;
                ProfileManager.ProfileListener callback = profileTask.listener;
                if (callback != null) {
                    callback.onFailed(profileTask.userId);
                }
            } else {
                //成功回调
                ProfileManager.ProfileFetchTask profileTask = (ProfileManager.ProfileFetchTask) task;
                UserProfile profile = (UserProfile) result.value;
                ProfileManager.ProfileListener callback = profileTask.listener;
                if (callback != null) {
                    callback.onLoaded(profile, profileTask.userId);
                }
            }
        }
    }

}
