// Stand-in for the ad SDK's message callback (plain: there is no ad server, so no message is ever kept).
package adsdk.data;

import android.content.Context;

import adsdk.net.http.HttpRequests;

public class MessageCallback implements HttpRequests.Callback {
    public MessageCallback(AdRepository repository, Context context) {
    }

    @Override
    public void onResult(int code, String body) {
    }
}
