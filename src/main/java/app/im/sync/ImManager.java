/*
 * Keeps the IM connection state: the user's identity strings, the MQTT client with its connect
 * options, and an IM token held in private preferences. init must run first, because it fills
 * userId, clientId, deviceId and serverUri, which connectMqtt and publish read. Messages go out
 * either over HTTP in sendImMessage, which carries the stored token, or over MQTT through
 * sendMessageToUser and publish on a per-user subject. signIn gets and saves a token when none is
 * stored, then runs connectTask on the thread pool. disconnect releases the client so that a later
 * connectMqtt builds a new one.
 */
package app.im.sync;

import android.content.SharedPreferences;
import android.text.TextUtils;

import user.account.UserSession;
import app.event.job.AppHelper;
import app.boot.AppContext;
import app.friend.FriendManager;
import app.http.HttpClient;
import app.im.mqtt.handler.ConnectCallBackHandler;
import app.im.mqtt.handler.MqttCallbackHandler;
import app.im.mqtt.handler.SendCallBackHandler;
import app.net.ResponseCallback;
import app.net.ServerConfig;
import app.network.http.HttpBodyRequest;
import app.core.main.module.net.callback.ResponseCallback2;
import chat.media.ChatHandler;
import chat.media.Placeholder;
import app.crash.Logger;

import com.zenbezo.minishare.application.DmApplication;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;

import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.json.JSONException;
import org.json.JSONObject;

public class ImManager {
    /**
     * Created lazily by signIn and reused by every later sign-in.
     */
    public LongPollWorker connectTask;

    public static ImManager instance;
    public String clientId;
    public String deviceId;
    public String userId;
    public String serverUri;
    /**
     * Null until connectMqtt builds it and null again after disconnect; publish sends nothing
     * while it is null.
     */
    public MqttAndroidClient mqttClient;
    /**
     * Built only on the first connectMqtt call, so a later init with another user leaves the first
     * userId and deviceId in these options.
     */
    public h.a.a.b.a.j connectOptions;

    public ImManager() {
        System.currentTimeMillis();
        mqttClient = null;
    }

    /**
     * The lock is taken only while instance is null, and the inner check stops two threads that
     * both saw null from each creating a manager.
     */
    public static ImManager getInstance() {
        if (instance == null) {
            synchronized (ImManager.class) {
                if (instance == null) {
                    instance = new ImManager();
                }
            }
        }
        return instance;
    }

    public String getImToken() {
        return AppContext.app.getSharedPreferences("pref_immsg", 0).getString("pref_key_im_token", null);
    }

    /**
     * Reads the username and imei from the current UserSession, so it needs a signed-in account;
     * it connects before making the optional file-limit request.
     */
    public void init() {
        userId = UserSession.getInstance().getUsername();
        // For example, username "u42" gives clientId "android@u42".
        clientId = new StringBuilder("android@").append(userId).toString();
        // The device id is the imei after its first 10 characters; a phone that gives no imei (no
        // phone permission, or Android 10 and later) keeps it whole.
        String imei = UserSession.getInstance().getAccount().imei;
        // For example, a 15-character imei leaves a 5-character deviceId.
        deviceId = imei.length() > 10 ? imei.substring(10) : imei;
        serverUri = ServerConfig.mqtt;
        connectMqtt();
        // Runs only while AppContext.appName is empty; ImResultCallback fills it from the
        // response, so later init calls skip the request.
        if (TextUtils.isEmpty(AppContext.appName)) {
            ResponseCallback callback = new ImResultCallback(this);
            String url = AppHelper.buildUrl("/zgchat/file/limit");
            AppHelper.getRequest(url, callback);
        }
    }

    /**
     * commit writes synchronously, so getImToken sees the new token as soon as this returns.
     */
    public void saveImToken(String token) {
        SharedPreferences sp = AppContext.app.getSharedPreferences("pref_immsg", 0);

        sp.edit().putString("pref_key_im_token", token).commit();
    }

    public void sendImMessage(final ImMessage message, final String userId, Placeholder placeholder) {
        if ((userId != null) && (userId.equals(this.userId))) {
            return;
        }
        try {
            JSONObject json = AppHelper.imMessageToJson(message);
            // INPROGRESS is set before queuing; the callback replaces it with SUCCESS or FAIL on
            // the same object. If JSON conversion throws, nothing is queued and the status is
            // unchanged.
            message.status = ImMessage.Status.INPROGRESS;
            String URL = ServerConfig.im + "/v1/im/sendmsg/";
            String token = getImToken();
            ResponseCallback2 callback = new ResponseCallback2<String>() {
                @Override
                public void onSuccess(String s, int code) {
                    message.status = ImMessage.Status.SUCCESS;
                }

                @Override
                public void onFailure(okhttp3.Call error, Exception e, int code) {
                    message.status = ImMessage.Status.FAIL;
                }
            };
            Map<String, String> header = AppHelper.buildHeaders(AppContext.app);

            header.put("X-IM-TOK", token);
            // The recipient id ends the path, e.g. ServerConfig.im + "/v1/im/sendmsg/u42".
            URL += userId;
            new HttpClient(new HttpBodyRequest(URL, null, null, header, String.valueOf(json), null, 0)).enqueueCallback(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendMessageToUser(String topic, ImMessage message, String userId, ChatHandler placeholder) {
        if ((userId != null) && (userId.equals(this.userId))) {
            return;
        }
        if (FriendManager.getInstance().getFriend(userId) == null && topic == "/Inbox/chat") {
            message.status = ImMessage.Status.FAIL;
            MessageStore.getInstance().updateMessage(message);
            return;
        }
        String myName = UserSession.getInstance().getProfile().getShownName();
        message.attributes.put("name",myName); //发送者显示名
        // The receiver's MQTT callback takes the sender's id from ext "from".
        message.attributes.put("from", this.userId);
        try {
            h.a.a.b.a.a callback = new SendCallBackHandler(message, placeholder);
            // publish swallows its own exceptions, so INPROGRESS is stored after any publish
            // attempt; only a JSONException from the conversion skips the update.
            publish(1, topic, AppHelper.imMessageToJson(message), userId, callback);
            message.status = ImMessage.Status.INPROGRESS;
            MessageStore.getInstance().updateMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the JSON with the platform default charset and sends it on "IMS/U/" + userId +
     * topic; e.g. "u42" and "/Inbox/chat" give "IMS/U/u42/Inbox/chat". Exceptions are printed and
     * dropped, so callers get no failure signal from here.
     */
    public final void publish(int qos, String topic, JSONObject json, String userId, h.a.a.b.a.a listener) {
        byte[] jsonBytes = json.toString().getBytes();
        h.a.a.b.a.l message = new h.a.a.b.a.l();
        message.b(jsonBytes);
        message.c(qos);
        message.q = false;

        String subject = "IMS/U/" + userId + topic;
        try {
            if (mqttClient != null) {
                mqttClient.i(subject, message, null, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * With a stored token it starts connectTask at once. Otherwise it calls /v1/im/signin and
     * starts the task from the success callback, even if no token came back. A failed request
     * starts nothing.
     */
    public void signIn() {
        String token = getImToken();
        // Created before either branch because the asynchronous success callback reads
        // ImManager.this.connectTask.
        if (connectTask == null) {
            connectTask = new LongPollWorker();
        }
        if (!TextUtils.isEmpty(token)) {
            ThreadPoolManager.INSTANCE.execute2(connectTask);
            return;
        }
        String URL = ServerConfig.im + "/v1/im/signin";
        ResponseCallback callback = new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, int status) {
                if ((data != null) && (data.has("token"))) {
                    String token = data.optString("token");
                    ImManager.this.saveImToken(token);
                }
                ThreadPoolManager.INSTANCE.execute2(ImManager.this.connectTask);
            }

            @Override
            public void onFailure(okhttp3.Call error, Exception e, int code) {
                e.toString();
            }
        };

        AppHelper.getRequest(URL, callback);
    }

    /**
     * Needs init to have set userId, deviceId, serverUri and clientId; the options and the client
     * are each built once and then reused.
     */
    public void connectMqtt(){
        if (connectOptions == null) {
//新建mqtt连接的options
            connectOptions = new h.a.a.b.a.j();
            connectOptions.f = 30;
            connectOptions.a_3 = 100;
            connectOptions.e = false;
            connectOptions.h_3 = true;
            connectOptions.b = userId;
            connectOptions.c_4 = deviceId.toCharArray().clone();
            connectOptions.d = okhttp3.internal.tls.OkHostnameVerifier.INSTANCE;
        }
        if (mqttClient == null) {
            mqttClient = new MqttAndroidClient(AppContext.app, serverUri, clientId, new h.a.a.b.a.r.a());
        }

        // 已连接时不再重复连接
        boolean result = false;
        // The connect is skipped only when clientHandle, service and the looked-up client are all
        // non-null and client.u() returns true; any null leads to a fresh connect attempt.
        if (mqttClient != null) {
            String clientHandle = mqttClient.r;
            if (clientHandle != null) {
                MqttService service = mqttClient.q;
                if (service != null) {
                    h.a.a.b.a.f_2 client = service.f(clientHandle).g;
                    if (client != null && client.u()) {
                        result = true;
                    }
                }
            }
        }
        if (!result) {
            mqttClient.A = new MqttCallbackHandler(mqttClient);
            try {
                mqttClient.d(connectOptions, null, new ConnectCallBackHandler(AppContext.app));
                DmApplication context = AppContext.app;
                if (context != null) {
                    mqttClient.s = context;
                    if (!mqttClient.C) {
                        mqttClient.k(mqttClient);
                    }
                }
            } catch (Exception e) {
                Logger.log("aaa", "imSignIn error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Afterwards mqttClient is null, so the next connectMqtt creates a new client, while
     * connectOptions are kept. If a step throws, the later steps are skipped and mqttClient stays
     * set.
     */
    public void disconnect(){
        try {
            if (mqttClient != null)
            {
                String activityToken = mqttClient.B(new h.a.a.a.a.j(mqttClient, null, null, null));
                MqttService service = mqttClient.q;
                String clientHandle = mqttClient.r;
                service.f(clientHandle).g(null, activityToken);
                service.u.remove(clientHandle);
                service.stopSelf();
                mqttClient.close();
                mqttClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
