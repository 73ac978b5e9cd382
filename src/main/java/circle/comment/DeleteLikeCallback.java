/*
 * Handles the server's answer to a like removal. On success it sends a delete_like command message
 * to postId, both directly and to the /Inbox/deletelike path, and then passes the response to the
 * listener. On failure it logs and calls onFailure.
 */
package circle.comment;

import android.util.Log;

import app.event.job.AppHelper;
import app.im.sync.ImManager;
import app.net.ResponseCallback;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

import org.json.JSONObject;

public class DeleteLikeCallback extends ResponseCallback{

	public final CommentActions.CommentCallback listener;
	/**
	 * Used as the recipient id in both sends, the same argument slot where CommentActions passes a
	 * friend's uuid.
	 */
	public final String postId;

	public DeleteLikeCallback(CommentActions.CommentCallback listener,String postId){
		this.listener = listener;
		this.postId = postId;
	}

	@Override
	public void onFailure(okhttp3.Call httpError, Exception e, int i) {
		Log.e("aaa","delete like fail"+e.getMessage());
		listener.onFailure();
	}
	@Override
	public void onSuccess(Object o, int i) {
		JSONObject response = (JSONObject) o;
		ImMessage message = null;
		message = AppHelper.buildCmdMessage(75, "delete_like");
		ImManager.getInstance().sendImMessage(message, postId, null);
		ImManager.getInstance().sendMessageToUser("/Inbox/deletelike", message, postId, null);
		listener.onSuccess(response);
	}
}
