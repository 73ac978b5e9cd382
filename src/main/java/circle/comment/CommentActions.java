/*
 * Sends comment, comment-deletion and like requests through AppHelper and, once the server accepts
 * one, sends a command message to the given user. Each method wraps its handling in an anonymous
 * ResponseCallback and returns at once, so results arrive later through CommentCallback. On
 * success a message from AppHelper.buildCmdMessage goes out twice through ImManager: once directly
 * to the user id, and once to an /Inbox path with that same id.
 */
package circle.comment;

import android.util.Log;

import app.boot.AppContext;
import app.event.job.AppHelper;
import app.event.report.EventReporter;
import app.im.sync.ImManager;
import app.net.ResponseCallback;
import app.text.StringUtils2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.util.Locale;

import org.json.JSONObject;

public class CommentActions {

	/**
	 * isIsReply picks the command code and tag of the notification, and friendUuid is the
	 * recipient of both sends.
	 */
	public static void addComment(final boolean isIsReply, final String friendUuid, final JSONObject requestJson, final CommentCallback callback) {
		ResponseCallback listener = new ResponseCallback() {
			@Override
			public void onFailure(okhttp3.Call httpError, Exception e, int i) {
				String message = e.getMessage();
				// A null exception message skips both toasts but still logs and reports failure.
				// Any message that contains 403 anywhere gets the content-check text.
				if (message != null) {
					if (message.contains("403")) {
						VersionUtil.showMessage(R.string.content_check_fail);
					} else {
						VersionUtil.showMessage(R.string.release_fail);
					}
				}
				StringUtils2.logError("AddComment error :", e);
				callback.onFailure();
			}

			@Override
			public void onSuccess(Object o, int i) {
				JSONObject response = (JSONObject) o;
				Log.e("aaa", "AddComment" + response);
				// The caller hears of success before the notification is built, so anything thrown
				// while sending happens after success was reported.
				callback.onSuccess(response);
				ImMessage message=null;
				if (!isIsReply) {
					message = AppHelper.buildCmdMessage(72, "comment_circle");
				}else {
					message = AppHelper.buildCmdMessage(74, "comment_rely");
				}
				message.putJson("zan_comment_message_body",requestJson);
				ImManager.getInstance().sendImMessage(message, friendUuid, null);
				ImManager.getInstance().sendMessageToUser("/Inbox/comment", message, friendUuid,null);
				EventReporter.recordEvent(AppContext.app, "ZG-100-0031");
			}
		};
		AppHelper.postRequest(AppHelper.buildUrl("/fcir/comment"), requestJson, listener);
	}

	/**
	 * Unlike addComment, the notification carries no body, and the caller is told of success only
	 * after both sends.
	 */
	public static void deleteComment(final String friendId,long commentId,long sourceId,final CommentCallback callback){
		ResponseCallback listener = new ResponseCallback() {
			@Override
			public void onFailure(okhttp3.Call httpError, Exception e, int i) {
				callback.onFailure();
			}
			@Override
			public void onSuccess(Object o, int i) {
				JSONObject response = (JSONObject) o;
				ImMessage message = null;
				message = AppHelper.buildCmdMessage(76, "delete_comment");
				ImManager.getInstance().sendImMessage(message, friendId, null);
				ImManager.getInstance().sendMessageToUser("/Inbox/deletecomment", message, friendId, null);
				callback.onSuccess(response);
			}
		};
		// buildUrl receives the literal %s markers, and format fills them afterwards: commentId 12
		// and sourceId 34 give c_id=12&s_id=34.
		String urlPattern = AppHelper.buildUrl("/fcir/commentNew?c_id=%s&s_id=%s");
		AppHelper.deleteRequest(String.format(Locale.US, urlPattern, commentId, sourceId), listener);
	}


	public static void addLike(final String friendUuid, final JSONObject requestJson, final CommentCallback callback) {
		ResponseCallback listener = new ResponseCallback() {
			@Override
			public void onFailure(okhttp3.Call httpError, Exception e, int i) {
				// Failure here only logs and reports; unlike addComment, no toast is shown.
				StringUtils2.logError("addLike error :", e);
				callback.onFailure();
			}
			@Override
			public void onSuccess(Object o, int i) {
				JSONObject response = (JSONObject) o;
				callback.onSuccess(response);
				ImMessage message = AppHelper.buildCmdMessage(71, "like_circle");
				message.putJson("zan_comment_message_body", requestJson);
				ImManager.getInstance().sendImMessage(message, friendUuid, null);
				Log.e("pcm", "AddLike success:");
				EventReporter.recordEvent(AppContext.app, "ZG-100-0030");
				ImManager.getInstance().sendMessageToUser("/Inbox/like", message, friendUuid, null);
			}
		};
		AppHelper.postRequest(AppHelper.buildUrl("/fcir/like"), requestJson, listener);
	}

	/**
	 * onSuccess receives the server response cast to JSONObject, and onFailure carries no detail.
	 */
	public interface CommentCallback {
		void onSuccess(JSONObject jsonObject);

		void onFailure();
	}
}
