/*
 * Fetches the recent transfer users from /equip/transferUsers and publishes them with setData,
 * turning each entry of the "zids" array into a UserInfo. An empty or unparseable answer publishes
 * one TransferDeviceItem of type 1, and a request failure publishes one of type 0. Observers
 * therefore always get at least one item and can tell the two cases apart.
 */
package app.transfer.device;

import app.event.job.AppHelper;
import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;

import circle.comment.UserInfo;
import app.core.main.module.net.callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferUsersLoader extends DataViewModel<List<UserInfo>, ModelItem> {
    @Override
    public void process(ModelItem modelItem) {
        ResponseCallback2 callback = new ResponseCallback2() {
            @Override
            public void onSuccess(Object response, int tag) {
                String data = (String) response;
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayList<UserInfo> items = new ArrayList<>();
                // If the body was not valid JSON, json is null and no users are read.
                JSONArray zids = json != null ? json.optJSONArray("zids") : null;
                if (zids != null) {
                    zids.length();
                }

                int i;
                JSONObject item;
                if (zids != null) {
                    for (i = 0; i < zids.length(); ++i) {
                        item = zids.optJSONObject(i);
                        // optJSONObject gives null for a non-object entry, and that null is passed
                        // to the UserInfo constructor as is.
                        items.add(new UserInfo(item));
                    }
                }

                // Example: a valid body with an empty "zids" array, or an invalid body, ends here
                // with a single type-1 placeholder.
                if (items.size() <= 0) {
                    TransferDeviceItem holderItem = new TransferDeviceItem(1);
                    items.add(holderItem);
                }
                setData(items);
            }

            @Override
            public void onFailure(okhttp3.Call failure, Exception e, int tag) {
                e.getMessage();
                // Only the failure path reports progress, with 0, to the view model's listener,
                // and only if one is set.
                ProgressListener listener = TransferUsersLoader.this.listener;
                if (null != listener) {
                    listener.onProgress(0);
                }

                ArrayList<UserInfo> items = new ArrayList<>();
                TransferDeviceItem holderItem = new TransferDeviceItem(0);
                items.add(holderItem);
                setData(items);
            }
        };

        AppHelper.getRequestCallback(AppHelper.buildUrl("/equip/transferUsers"), callback);
    }
}
