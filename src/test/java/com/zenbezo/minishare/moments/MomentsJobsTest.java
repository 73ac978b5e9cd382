package com.zenbezo.minishare.moments;

import static app.core.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.circle.db.CircleDbManager;
import app.circle.model.Circle;
import backend.upload.UploadStoreServer;
import com.qiniu.android.storage.Configuration;
import app.core.main.module.net.callback.ResponseCallback2;
import app.event.job.AppHelper;
import app.net.ServerConfig;
import app.popup.bottom.BottomPopupMenu;
import app.popup.bottom.ReportClickListener;
import app.start.HostResources;
import app.upload2.QiniuUploader;
import circle.comment.CommentActions;
import cloud.CloudServer;
import user.account.UserAccount;
import user.account.UserProfile;
import user.account.UserSession;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.detail.MomentsDetailActivity;
import com.zenbezo.minishare.moments.release.ReleaseMomentsActivity;
import com.zenbezo.minishare.moments.show.CircleActivity;
import com.zenbezo.minishare.moments.show.CircleReportListener;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The moments jobs against the moments server: feed, detail, posting, like, comment, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {
    private CloudServer server;
    private CloudServer.Moments moments;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        moments = server.moments("me");
        ServerConfig.backend = server.baseUrl();
        UserAccount account = new UserAccount();
        account.userId = "me";
        UserSession.getInstance().account = account;
        HostResources.fix(RuntimeEnvironment.getApplication());
        CircleDbManager.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void aUsersFeedShowsTheirPostsFromTheServer() throws Exception {
        moments.add("amy", "first walk");
        moments.add("bob", "not amy's");
        moments.add("amy", "second walk", "http://127.0.0.1/p.jpg");
        Intent intent = new Intent().putExtra("arg_user_id", "amy").putExtra("arg_is_home", false);
        CircleActivity activity = Robolectric.buildActivity(CircleActivity.class, intent).setup().get();

        await("amy's posts", () -> activity.fragment.circleAdapter.posts.size() == 2);
        assertEquals("second walk", activity.fragment.circleAdapter.posts.get(0).content);
        assertEquals("amy", CloudServer.param(server.requestsTo("/fcir/status").get(0), "u_id"));
        await("the posts on screen", () -> texts(activity.fragment.getView()).contains("first walk"));
    }

    @Test
    public void theDetailScreenShowsAPostWithItsComments() throws Exception {
        ProfileManager.CacheEntry bob = new ProfileManager.CacheEntry();
        bob.profile = new UserProfile("Bob");
        bob.expireTime = Long.MAX_VALUE;
        ProfileManager.profileCache.put("bob", bob);
        long sid = moments.add("amy", "look at this");
        moments.find(sid).getJSONArray("comments").put(new JSONObject().put("_id", 1).put("u_id", "bob")
                .put("content", "lovely"));
        Intent intent = new Intent().putExtra("arg_circle_bean_data", moments.find(sid).toString())
                .putExtra("arg_circle_bean_position", 0);
        MomentsDetailActivity activity = Robolectric.buildActivity(MomentsDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String shown = texts(activity.findViewById(R.id.fragment_content));
        assertTrue(shown, shown.contains("look at this"));
        assertTrue(shown, shown.contains("Bob: lovely"));
    }

    @Test
    public void aTextPostGoesToTheServer() throws Exception {
        ReleaseMomentsActivity activity = Robolectric.buildActivity(ReleaseMomentsActivity.class).setup().get();
        activity.fragment.contentEdit.setText("hello moments");
        activity.fragment.onRight();

        await("the post", () -> moments.statuses.size() == 1);
        assertEquals("hello moments", moments.statuses.get(0).getString("content"));
        assertEquals("me", moments.statuses.get(0).getString("u_id"));
    }

    @Test
    public void aPictureIsUploadedToTheStoreThenPostedWithItsAddress() throws Exception {
        UploadStoreServer store = new UploadStoreServer();
        store.start();
        Configuration.defaultUploadHost = store.baseUrl();
        QiniuUploader.instance = null;
        store.tokens.add("tok-1");
        server.json("/v3/upload/check", "{\"fid\":1,\"token\":\"tok-1\"}");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.jpg");
        Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4 });
        try {
            ReleaseMomentsActivity activity = Robolectric.buildActivity(ReleaseMomentsActivity.class).setup().get();
            ArrayList<String> picked = new ArrayList<>();
            picked.add(picture.getPath());
            activity.fragment.onActivityResult(10, -1, new Intent().putStringArrayListExtra("select_result", picked));
            activity.fragment.contentEdit.setText("with a picture");
            activity.fragment.onRight();

            await("the post", () -> moments.statuses.size() == 1);
            String address = moments.statuses.get(0).getJSONArray("picture").getString(0);
            assertEquals(1, store.files.size());
            assertTrue(address, address.startsWith(store.baseUrl()));
            assertEquals("with a picture", moments.statuses.get(0).getString("content"));
        } finally {
            store.stop();
        }
    }

    /** Keeps the answer that the server gave to one action. */
    private static class Answer implements CommentActions.CommentCallback {
        volatile JSONObject json;

        @Override
        public void onSuccess(JSONObject jsonObject) {
            json = jsonObject;
        }

        @Override
        public void onFailure() {
        }
    }

    @Test
    public void likeCommentAndDeleteChangeThePostOnTheServer() throws Exception {
        long sid = moments.add("amy", "a post");
        // Like from the post's popup in the home feed, which then shows the liker in the feed and
        // in the post's detail; the feed's popup then offers the unlike.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await("the post", () -> home.groupFirstFragment.circleFragment.getView().findViewById(R.id.snsBtn) != null);
        View feed = home.groupFirstFragment.circleFragment.getView();
        feed.findViewById(R.id.snsBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.digBtn).performClick();
        await("the like", () -> moments.find(sid).getJSONArray("likes").length() == 1);
        assertEquals("me", moments.find(sid).getJSONArray("likes").getJSONObject(0).getString("u_id"));
        await("the liker shown", () -> feed.findViewById(R.id.like_ava).findViewById(R.id.headIv) != null);
        Intent intent = new Intent().putExtra("arg_circle_bean_data", moments.find(sid).toString());
        MomentsDetailActivity detail = Robolectric.buildActivity(MomentsDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.findViewById(R.id.like_ava).findViewById(R.id.headIv) != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        feed.findViewById(R.id.snsBtn).performClick();
        TextView unlike = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.digBtn);
        assertEquals(home.getString(R.string.cancel_zan_action), unlike.getText().toString());
        unlike.performClick();
        await("the unlike", () -> moments.find(sid).getJSONArray("likes").length() == 0);

        Answer comment = new Answer();
        CommentActions.addComment(false, "amy", new JSONObject().put("s_id", sid).put("content", "nice"), comment);
        await("the comment", () -> comment.json != null);
        // The answer is the new comment, which the screens add to the post as is.
        long commentId = comment.json.getLong("_id");
        assertEquals("nice", moments.find(sid).getJSONArray("comments").getJSONObject(0).getString("content"));
        CommentActions.deleteComment("amy", commentId, sid, new Answer());
        await("the comment removed", () -> moments.find(sid).getJSONArray("comments").length() == 0);

        AppHelper.deleteStatus(sid, new ResponseCallback2() {
        });
        await("the post removed", () -> moments.find(sid) == null);
    }

    @Test
    public void aReportSendsTheCheckedCausesAndNothingWhenNoneIsChecked() throws Exception {
        long sid = moments.add("amy", "spam spam");
        Circle post = new Circle(moments.find(sid));
        BottomPopupMenu menu = new BottomPopupMenu(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        ArrayList<String> causes = new ArrayList<>();
        menu.optionListener = new CircleReportListener(causes, post);

        new ReportClickListener(menu).onClick(null);
        causes.add("0");
        causes.add("2");
        new ReportClickListener(menu).onClick(null);

        await("the report", () -> moments.complaints.size() == 1);
        assertEquals(sid + ":0,2", moments.complaints.get(0));
    }
}
