/*
 * Performs one fetch of instant messages from the sync server and turns the reply into local
 * messages and dispatch events. It reads the last-seen message id from shared preferences and
 * requests either the plain or the long-poll endpoint with that id. It stores the server's new
 * cursor before walking the batch. Each message from another user is parsed from its JSON body:
 * command messages go straight to ImMessageDispatcher.dispatchReceived, and text messages are
 * saved through MessageStore and passed to dispatchSent. LongPollWorker submits it with longPoll
 * set and counts exceptions thrown from call() as failures.
 */
package app.im.sync;

import android.content.Context;
import android.text.TextUtils;

import app.boot.AppContext;
import app.event.job.AppHelper;
import app.friend.Friend;
import app.friend.FriendManager;
import app.net.ServerConfig;
import com.zenbezo.minishare.manager.im.ImApi;
import com.zenbezo.minishare.manager.im.msg.CmdMessageBody;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import user.account.UserSession;
import app.text.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息
 */
public class FetchMessagesTask implements Callable<Boolean> {
    /**
     * Selects the long-poll endpoint and a 150 second read timeout instead of the plain endpoint
     * and 20 seconds.
     */
    public final boolean longPoll;

    public FetchMessagesTask(LongPollWorker longPollWorker, boolean longPoll) {
        this.longPoll = longPoll;
    }

    @Override
    public Boolean call() throws Exception {
        // Returns false when the server answers 304 and true when a JSON body was parsed; any
        // other status raises ImApi$ServerException.
        ImManager im = ImManager.getInstance();
        boolean longPollWait = longPoll;
        String token = im.getImToken();
        // Cursor of the newest message already received, or 0 when nothing has been stored yet;
        // the same preference file and key are written further down once the server returns a
        // positive cursor.
        long lastMessageId = AppContext.app
                .getSharedPreferences("pref_immsg", Context.MODE_PRIVATE)
                .getLong("pref_key_last_id", 0L);
        HashMap<String, String> headers = AppHelper.buildHeaders(AppContext.app);
        // The IM token goes in its own header on top of the common app headers; LongPollWorker
        // only submits this task after checking that the token is non-empty.
        headers.put("X-IM-TOK", token);
        headers.put("Connection", "keep-alive");
        String url = StringUtils2.concatLong(ServerConfig.imSync + "/v1/im/getmsg/", lastMessageId);
        if (longPollWait) {
            url = StringUtils2.concatLong(ServerConfig.imSync + "/v1/im/longpoll/", lastMessageId);
        }
        // Appends the current time in milliseconds as the t query parameter, so each request URL
        // differs from the last.
        url = StringUtils2.builder(url, "?t=").append(System.currentTimeMillis()).toString();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        // LongPollWorker waits up to 315 seconds on the Future, which is longer than the 10 second
        // connect timeout plus this read timeout in either mode.
        clientBuilder.readTimeout(longPollWait ? 150L : 20L, TimeUnit.SECONDS);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url(url);
        for (String key : headers.keySet()) {
            requestBuilder.addHeader(key, headers.get(key));
        }

        Request businessTask = requestBuilder.build();
        OkHttpClient client = clientBuilder.build();
        Call call = client.newCall(businessTask);
        // Blocking call; an IOException from it leaves call() and reaches LongPollWorker wrapped
        // in an ExecutionException.
        Response response = call.execute();
        JSONObject result = null;
        InputStream reader = null;
        try {
            int statusCode = response.code();
            String msg = response.message();
            // On a 304 the body is never read, but the finally block still closes the response.
            if (statusCode == 304) {
                return false;
            } else if (statusCode != 200) {
                throw new ImApi.ServerException(statusCode, msg);
            }

            reader = response.body().source().inputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] tmpBuffer = new byte[1024];
            int len;
            // The whole body is collected as bytes in 1 KB chunks before decoding, so a multi-byte
            // UTF-8 character split across two chunks is still decoded correctly.
            while (-1 != (len = reader.read(tmpBuffer))) {
                baos.write(tmpBuffer, 0, len);
                baos.flush();
            }
            String json = baos.toString("utf-8");

            // Unparsable JSON is swallowed and leaves result null, so nothing is processed, the
            // cursor stays unchanged and the method returns false.
            try {
                result = new JSONObject(json);
            } catch (JSONException e) {
            }

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            // Runs whether the status was 304, 200 or an error, so the connection is released
            // before any exception leaves the method.
            try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result != null) {
            // optInt yields 0 when "err" is absent, so a body without it is treated as success; a
            // non-zero err skips all processing but still returns true.
            if (result.optInt("err") == 0) {
                long lastId = result.optLong("last");
                // The cursor only moves when the server sends a positive "last" value. It is
                // stored before the messages are handled; a message that is skipped below does not
                // end the batch, so the rest of it is still handled.
                if (lastId > 0) {
                    AppContext.app.getSharedPreferences("pref_immsg", Context.MODE_PRIVATE)
                            .edit()
                            .putLong("pref_key_last_id", lastId)
                            .commit();
                }

                if (result.has("msgs")) {
                    JSONArray msgs = result.optJSONArray("msgs");
                    if (msgs != null && msgs.length() > 0) {
                        ArrayList<ImMessage> imMessages = new ArrayList<>();
                        for (int i = 0, len = msgs.length(); i < len; i++) {
                            JSONObject jmsg = msgs.optJSONObject(i);
                            String sender = jmsg.optString("from");
                            // Messages sent by the signed-in user are dropped here and are neither
                            // stored nor dispatched.
                            if (UserSession.getInstance().getUsername().equals(sender)) {
                                continue;
                            }

                            String msgBody = jmsg.optString("body");

                            if (!TextUtils.isEmpty(msgBody)) {
                                // A JSONException from any required field (msg, type, action, tm,
                                // id, z_msg_type) drops only this message; the loop moves on to
                                // the next one.
                                try {
                                    JSONObject msg = new JSONObject(msgBody);
                                    JSONObject innerMsg = msg.getJSONObject("msg");
                                    String type = innerMsg.getString("type");
                                    ImMessage msgObject;
                                    if ("txt".equals(type)) {
                                        //这边是文本消息或者其他表情消息
                                        msgObject = ImMessage.createReceive(1);
                                        msgObject.setBody(new TextMessageBody(innerMsg.getString("msg")));
                                    } else if ("cmd".equals(type)) {
                                        msgObject = ImMessage.createReceive(3);
                                        CmdMessageBody cmdBody = null;
                                        if (!innerMsg.has("param")) {
                                            cmdBody = new CmdMessageBody(innerMsg.getString("action"));
                                        } else {
                                            JSONObject param = innerMsg.getJSONObject("param");
                                            int msgType = param.getInt("z_msg_type");

                                            if (msgType == 26) {
                                                msgObject.msgId = String.valueOf(innerMsg.getLong("tm"));
                                            }
                                            // Two filters depend on whether the sender is a known
                                            // friend: code 0x10 is skipped for friends and 0x49
                                            // for strangers, while every other code passes both.
                                            Friend user = FriendManager.getInstance().getFriend(sender);
                                            // 遇到以下消息时跳过该条消息
                                            if (user != null && param.getInt("z_msg_type") == 0x10) {
                                                continue;
                                            }
                                            if (user == null && param.getInt("z_msg_type") == 0x49) {
                                                continue;
                                            }
                                            Map<String, String> params = AppHelper.jsonToMap(param);
                                            cmdBody = new CmdMessageBody(innerMsg.getString("action"),
                                                    new HashMap<String, String>(params));
                                        }
                                        msgObject.setBody(cmdBody);
                                    } else {
                                        // 其他消息类型不处理
                                        continue;
                                    }

                                    // The msgId set here and in the earlier 26 check is replaced
                                    // below; the final id is the inner tm when param.z_msg_type is
                                    // 26, otherwise a non-empty inner msg_id, otherwise the
                                    // envelope's id.
                                    if (msgObject.getInt("z_msg_type", 0) == 26) {
                                        msgObject.msgId = String.valueOf(msgObject.time);
                                    }
                                    // A msg_id already present in a MessageStore cache or in the
                                    // chat table causes the message to be skipped.
                                    if (innerMsg.has("msg_id")) {
                                        String msgId = innerMsg.getString("msg_id");
                                        // 消息已经存在时跳过该条消息
                                        ImMessage imMessage = MessageStore.getInstance().findMessage(innerMsg.getString("msg_id"));
                                        if (imMessage != null) {
                                            continue;
                                        }
                                        msgObject.msgId = msgId;
                                    }
                                    if (msg.has("ext")) {
                                        msgObject.setExt(msg.getJSONObject("ext"));
                                    }

                                    msgObject.setFrom(sender);
                                    if (TextUtils.isEmpty(innerMsg.optString("msg_id"))) {
                                        msgObject.msgId = jmsg.getString("id");
                                    } else {
                                        msgObject.msgId = innerMsg.optString("msg_id");
                                    }
                                    if (innerMsg.has("param")) {
                                        if (innerMsg.getJSONObject("param").getInt("z_msg_type") == 26) {
                                            msgObject.msgId = String.valueOf(innerMsg.getLong("tm"));
                                        }
                                    }
                                    // Server timestamp; MessageStore.saveMessage may replace it
                                    // with a clock-offset time when ImSessionState.lastTime is
                                    // positive.
                                    msgObject.time = jmsg.getLong("tm");
                                    // Command messages are dispatched one at a time through
                                    // dispatchReceived and are neither stored nor added to the
                                    // batch.
                                    if ("cmd".equals(type)) {
                                        ArrayList<ImMessage> infos = new ArrayList<>();
                                        infos.add(msgObject);
                                        ImMessageDispatcher.getInstance(AppContext.app).dispatchReceived(infos);
                                        continue;
                                    }
                                    // Text messages are saved and passed to dispatchSent
                                    // individually here, then passed again together in the batch
                                    // call after the loop.
                                    imMessages.add(msgObject);
                                    MessageStore.getInstance().saveMessage(msgObject);

                                    ArrayList<ImMessage> infos = new ArrayList<>();
                                    infos.add(msgObject);
                                    ImMessageDispatcher.getInstance(AppContext.app).dispatchSent(infos);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (imMessages.size() > 0) {
                            ImMessageDispatcher.getInstance(AppContext.app).dispatchSent(imMessages);
                        }
                    }
                }

            }
        }

        // Also true when err was non-zero or when no message survived the filters.
        return result != null;
    }

}
