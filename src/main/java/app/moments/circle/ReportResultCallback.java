/*
 * Shows a success toast when a report request returns a body with code 200. Failures are silent.
 */
package app.moments.circle;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.show.CircleReportListener;
import com.zenbezo.minishare.util.comm.VersionUtil;

import org.json.JSONObject;

import app.core.main.module.net.callback.ResponseCallback2;
import app.event.job.AppHelper;
import okhttp3.Call;

public class ReportResultCallback extends ResponseCallback2 {

    /**
     * The selection argument is not stored.
     */
    public ReportResultCallback(CircleReportListener selection) {
    }

    @Override
    public void onSuccess(Object json, int statusCode) {
        // The response arrives as a string and is parsed here; any code other than 200 shows
        // nothing.
        JSONObject jsonObject = AppHelper.parseJson((String) json);
        if (jsonObject.optInt("code") == 200) {
            VersionUtil.showToast(R.string.report_sucess);
        }
    }

    @Override
    public void onFailure(Call error, Exception exception, int statusCode) {
    }
}
