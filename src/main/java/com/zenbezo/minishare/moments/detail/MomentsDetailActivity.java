/*
 * Opens the moment detail screen, a container that hosts one MomentsDetailFragment and passes the
 * launch extras on as its arguments. startDetail has two routes. With a Circle at hand it sends
 * only the id. Without one it requests the status by id and launches only if the response holds
 * one. Both routes launch through IntentManager with the same arguments 18 and 500L, and both put
 * the position under arg_circle_bean_position.
 */
package com.zenbezo.minishare.moments.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.event.job.AppHelper;
import app.circle.model.Circle;
import app.scan.IntentManager;
import app.net.ResponseCallback;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description: 查看动态细节的Activity</p>
 */
public class MomentsDetailActivity extends BaseActivity {

    /**
     * 启动方法
     */
    public static void startDetail(final Activity activity, long history, final int position, Circle bean) {
        // With a bean, only the history id travels, stored as a string under arg_circle_bean_have.
        // None of the bean's own fields are put into the bundle.
        if (bean != null) {
            Intent intent = new Intent(activity, MomentsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("arg_circle_bean_have",String.valueOf(history));
            bundle.putInt("arg_circle_bean_position", position);
            intent.putExtras(bundle);
            IntentManager.getInstance().launch(activity, intent, 18, 500L);
        } else {
            // Without a bean, the full status JSON is sent under arg_circle_bean_data instead. The
            // fragment therefore receives one of two different keys depending on the route taken.
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(Object response, int type) {
                    JSONObject jsonObject = (JSONObject) response;
                    if (null != jsonObject) {
                        JSONArray jStatus = jsonObject.optJSONArray("statuses");
                        // Only the first entry of statuses is used. A null response, a missing
                        // array or an empty array opens nothing.
                        if (jStatus != null) {
                            JSONObject data = jStatus.optJSONObject(0);
                            if (data != null) {
                                Intent intent = new Intent(activity, MomentsDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("arg_circle_bean_data", data.toString());
                                bundle.putInt("arg_circle_bean_position", position);
                                intent.putExtras(bundle);
                                IntentManager.getInstance().launch(activity, intent, 18, 500L);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call error, Exception reason, int type) {

                }
            };
            AppHelper appHelper = null;
            appHelper.getStatus(history, callback);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Fragment detailFragment = new MomentsDetailFragment();
        // Without extras, the fragment is added with no arguments at all.
        if (bundle != null) {
            detailFragment.setArguments(bundle);
        }
        fragmentTransaction.add(R.id.fragment_content, detailFragment);
        fragmentTransaction.commit();
    }

}
