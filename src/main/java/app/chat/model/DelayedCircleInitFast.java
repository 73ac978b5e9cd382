/*
 * Runnable that calls GroupFirstFragment.initCirclePages with the held fragment, so page setup can
 * be posted and run later.
 */
package app.chat.model;

import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;

public class DelayedCircleInitFast implements Runnable {
    public final GroupFirstFragment fragment;

    public DelayedCircleInitFast(GroupFirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        GroupFirstFragment.initCirclePages(fragment);
    }
}
