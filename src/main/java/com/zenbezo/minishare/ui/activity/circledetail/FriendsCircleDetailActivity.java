/*
 * Hosts the detail screen for one circle post. launchDetail starts this activity for a result with
 * request code 18 after a 500 ms delay, and initData hands the launch extras to a
 * FriendsCircleDetailFragment added to the content container. If the caller already holds the
 * post, only its id travels, as a string. If not, the post is fetched first and its JSON is passed
 * instead. Either way the list position goes along.
 */
package com.zenbezo.minishare.ui.activity.circledetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

import core.shared.app.data.circle.bean.CircleBean;
import common.module.app.logic.launch.ActivityLauncher;
import app.shared.base.common.net.callback.RequestCallback;
import core.shared.base.net.HttpRequester;

import network.RequestCall;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsCircleDetailActivity extends BaseActivity {

    /**
     * A non-null data only decides the path: the bean itself is never put in the Intent. Each
     * launch carries exactly one of arg_circle_bean_have (the id) or arg_circle_bean_data (the
     * JSON), plus the position.
     */
    public static void launchDetail(final Activity activity, final long beanId, final int position, CircleBean data){
        if (data != null){
            Intent intent = new Intent(activity, FriendsCircleDetailActivity.class);
            Bundle args = new Bundle();
            args.putString("arg_circle_bean_have", String.valueOf(beanId));
            args.putInt("arg_circle_bean_position", position);
            intent.putExtras(args);
            ActivityLauncher.getInstance().startForResultDelayed(activity, intent, 18, 500L);
        } else {
            // bean not loaded yet: fetch it first, then open the detail page with its JSON
            HttpRequester.fetchCircleStatuses(beanId, new RequestCallback() {
                @Override
                public void onResponse(Object response, int id) {
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.optJSONArray("statuses");
                        if (jsonArray != null) {
                            // Only index 0 is used. A missing statuses key, an empty array or a
                            // non-object first entry all end here with nothing launched.
                            JSONObject obj = jsonArray.optJSONObject(0);
                            if (obj != null) {
                                Intent intent = new Intent(activity, FriendsCircleDetailActivity.class);
                                Bundle args = new Bundle();
                                args.putString("arg_circle_bean_data", obj.toString());
                                args.putInt("arg_circle_bean_position", position);
                                intent.putExtras(args);
                                ActivityLauncher.getInstance().startForResultDelayed(activity, intent, 18, 500L);
                            }
                        }
                    }
                }

                @Override
                public void onError(RequestCall call, Exception e, int id) {
                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment fragment = new FriendsCircleDetailFragment();
        // The whole extras bundle, including whichever launch key was set, becomes the fragment's
        // arguments. With no extras, the fragment is created without arguments.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        transaction.add(R.id.fragment_content, fragment);
        transaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
}
