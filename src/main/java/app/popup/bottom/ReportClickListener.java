/*
 * Sends a report for a post when the report control is clicked, then closes the popup. The popup's
 * option listener is treated as a CircleReportListener. Its selected tags are joined with commas
 * to form the description. If there are no tags, a toast is shown instead of sending a request.
 * The response goes to a ReportResultCallback built from that listener.
 */
package app.popup.bottom;

import android.view.View;
import android.widget.PopupWindow;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.show.CircleReportListener;
import com.zenbezo.minishare.util.comm.VersionUtil;
import com.qiniu.android.utils.StringUtils;

import app.event.job.AppHelper;
import app.moments.circle.ReportResultCallback;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ReportClickListener implements View.OnClickListener {
	public final BottomPopupMenu popupHolder;

	public ReportClickListener(BottomPopupMenu menu) {
		popupHolder = menu;
	}

	@Override
	public void onClick(View v) {
        BottomPopupMenu.OnOptionSelectedListener listener = popupHolder.optionListener;
        // With no option listener, nothing is sent, but the popup is still dismissed below.
        if (listener != null) {
            CircleReportListener item = (CircleReportListener) listener;
            if (item.tags.size()
                    > 0) {
                JSONObject complaint = new JSONObject();
                ArrayList tags = item.tags;
                String[] arr = (String[]) tags.toArray(new String[tags.size()]);
                String description =
                        StringUtils.join(arr, ",");
                try {
                    complaint.put("s_id", item.post.sid);
                    complaint.put("content", description);
                    String id = "" + item.post.sid;
                    String url =
                            AppHelper.buildUrl("/fcir/status/complain?s_id=%s&content=%s");
                    // Fills the two %s placeholders in order. For example, post id 42 with tags
                    // spam and abuse gives s_id=42&content=spam,abuse.
                    String uri = String.format(Locale.US, url, id, description);

                    ReportResultCallback resultCallback = new ReportResultCallback(item);
                    AppHelper.postRequestCallback(uri, null, resultCallback);
                } catch (Exception e) {
                }
            } else {
                VersionUtil.showToast(R.string.report_content_empty);
            }
        }

        PopupWindow popupWindow = popupHolder.popupWindow;
        // Dismisses the popup only if it exists and is showing, whatever happened with the report.
        if (popupWindow != null && popupWindow.isShowing()) {
			popupHolder.popupWindow.dismiss();
		}
	}
}
