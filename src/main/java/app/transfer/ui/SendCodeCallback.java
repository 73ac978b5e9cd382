/*
 * Handles the server reply to a send-code request and passes the outcome to the fragment's
 * handler. On success the code goes into SenderSession and expire into the fragment, then message
 * what 2 carrying the code is sent; a JSON parse error or a request failure logs, shows a
 * no-network toast only when the web is unreachable, and sends what 1 after 2000 ms.
 */
package app.transfer.ui;

import android.os.Message;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.p2p.ui.SendCodeFragment;
import com.zenbezo.minishare.p2p.utils.ToastTools;

import app.transfer.db.SenderSession;
import device.identity.NetworkUtil;
import app.net.HttpError;
import app.core.main.module.net.callback.ResponseCallback2;
import app.crash.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeCallback extends ResponseCallback2 {
    public final SendCodeFragment fragment;
    public SendCodeCallback(SendCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object t, int transferCode) {
        String response = (String)t;
        try {
            JSONObject responseJSON = new JSONObject(response);
            if (responseJSON.has("result")) {
                JSONObject result = responseJSON.optJSONObject("result");
                // optInt yields 0 when transcode or expire is missing or not numeric, so such a
                // reply still stores and sends code 0.
                int code = result.optInt("transcode");
                int expire = result.optInt("expire");
                SenderSession.getInstance().transferCode = code;
                // expire is stored as received, with no unit conversion.
                this.fragment.expireMillisSeconds = expire;
                Message m = this.fragment.handler.obtainMessage();
                m.what = 2;
                m.arg1 = code;
                // What 2 carries the code to the fragment after 500 ms. Only a JSON parse error
                // or a failed request sends what 1, and a body without "result" sends nothing.
                this.fragment.handler.sendMessageDelayed(m, 500);
            }
        } catch (JSONException e) {
            Logger.error("pcm", "post File info error:" + e);
            if (!NetworkUtil.isWebAvailable()) {
                // Toast length 1 is Toast.LENGTH_LONG.
                ToastTools.showToast(this.fragment.getActivity(), R.string.remote_get_code_failed_no_web, 1);
            }
            this.fragment.handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    public void onFailure(HttpError httpError, Exception e, int transferCode) {
        Logger.error("pcm", "post File info failed:" + e);
        if (!NetworkUtil.isWebAvailable()) {
            ToastTools.showToast(this.fragment.getActivity(), R.string.remote_get_code_failed_no_web, 1);
        }
        this.fragment.handler.sendEmptyMessageDelayed(1, 2000);
    }
}
