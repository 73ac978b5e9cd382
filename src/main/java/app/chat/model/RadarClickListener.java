/*
 * Leaves a GroupLinkFragment for the radar screen: if the fragment is not destroyed, a click
 * starts RadarActivity and then finishes the host activity.
 */
package app.chat.model;

import android.content.Intent;
import android.view.View;

import com.zenbezo.minishare.ui.activity.group.GroupLinkFragment;
import com.zenbezo.minishare.ui.activity.radar.RadarActivity;

public final class RadarClickListener implements View.OnClickListener {
    public final GroupLinkFragment fragment;

    public RadarClickListener(GroupLinkFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        GroupLinkFragment fragment = this.fragment;
        if (!fragment.mIsDestroyed) {
            fragment.startActivity(new Intent(fragment.getActivity(), RadarActivity.class));
            // getActivity() is null once the fragment is detached, so the finish is skipped then.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }
}
