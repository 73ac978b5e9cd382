/*
 * Handles the server reply to publishing a moment. A JSON reply with code 200 may open a promotion
 * page and warns a user who has no friends. It then notifies state 1, records an event, clears the
 * draft and finishes the activity. Any other reply or an HTTP error shows a failure toast. The
 * progress dialog is dismissed on every path.
 */
package app.moments.release;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.boot.AppContext;
import app.country.SimCountry;
import c.f.b.c.event.EventDispatcher;
import app.friend.FriendManager;
import app.net.ResponseCallback;
import app.util.common.AppUtil;

import app.event.job.AppHelper;
import app.event.report.EventReporter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.release.ReleaseMomentFragment;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.net.HttpError;

import org.json.JSONObject;

public class ReleaseResponseCallback extends ResponseCallback {

    public final ReleaseMomentFragment.ReleaseFragmentOwner owner;

    public ReleaseResponseCallback(ReleaseMomentFragment.ReleaseFragmentOwner fragmentOwner) {
        owner = fragmentOwner;
    }

    @Override
    public void onError(HttpError error, Exception e, int tag) {
        // Uses the exception message to tell a content check rejection from other failures; a null
        // message counts as another failure.
        if (e.getMessage() != null && e.getMessage().contains("403"))
            VersionUtil.showToastRes(R.string.content_check_fail);
        else
            VersionUtil.showToastRes(R.string.release_fail);
        owner.fragment.progressDialog.dismiss();
    }

    @Override
    public void onResponse(Object response, int tag) {
        // A response that is not a JSONObject throws ClassCastException. A null reply, or a code
        // other than 200, counts as failure.
        final JSONObject json = (JSONObject) response;
        if (json != null && json.optInt("code") == 200) {
            boolean hasFriends = FriendManager.getInstance().hasFriends();
            boolean inTime = AppUtil.isInTimeWindow();
            // The promotion page opens only when all of these hold: inside the time window, a SIM
            // in the country, an online URL and friends. In addition, either no ReleaseTime is
            // stored or the release time is not today.
            if (inTime) {
                if (SimCountry.isSimInCountry()) {
                    SharedPreferences sharedPref = AppContext.app.getSharedPreferences("RELEASETIME", Context.MODE_PRIVATE);
                    String ReleaseTime = sharedPref.getString("ReleaseTime", null);
                    Log.d("dev_" + "是否有好友:", hasFriends + "");
                    if (AppHelper.hasOnlineUrl() && hasFriends) {
                        if (AppUtil.isReleaseTimeNotToday() || ReleaseTime == null) {
                            ReleaseMomentFragment.openPromotionPage(owner.fragment);
                        }
                    }
                }
            } else {
                Log.d("dev_activity", "活动时间不在泼水节期间");
            }
            // This check is independent of the promotion: the post has still succeeded, but a user
            // with no friends gets a toast.
            if (!hasFriends) {
                VersionUtil.showToastRes(R.string.released_alert_no_friends);
            }
            EventDispatcher.getInstance().notifyStateChanged(1);
            EventReporter.recordEvent(owner.fragment.getActivity(), "ZG-100-0028");
            // The draft is cleared before finish() is called. The dialog dismiss below still runs
            // afterwards.
            owner.fragment.clearDraft();
            owner.fragment.getActivity().finish();
        } else {
            VersionUtil.showToastRes(R.string.release_fail);
        }
        owner.fragment.progressDialog.dismiss();
    }
}
