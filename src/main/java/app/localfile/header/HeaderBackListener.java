/*
 * Click handler that finishes the activity hosting the given GroupHeaderFragment; when the
 * fragment is detached, getActivity returns null and the click does nothing.
 */
package app.localfile.header;

import android.view.View;

import com.zenbezo.minishare.ui.activity.localfile.groupheader.GroupHeaderFragment;

public class HeaderBackListener implements View.OnClickListener {

    private final GroupHeaderFragment fragment;


    public HeaderBackListener(GroupHeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null)
            fragment.getActivity().finish();

    }
}
