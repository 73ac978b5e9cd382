/*
 * Fetches the salt for the pair formed by the session user and the chat partner, then derives an
 * AES key from it with PBKDF2 over a password built from both ids. The salt and the key are cached
 * in KeyCache under the same RangeKey, and the key is handed to the fragment. Host overrides
 * stored in preferences are parsed into ImRelationCache once and then reused to choose the request
 * host. The HTTP call blocks, so run belongs on a worker thread; onKeyReady is posted back through
 * the fragment's handler.
 */
package chat.media;

import android.os.Handler;
import android.text.TextUtils;

import app.boot.AppContext;
import app.crypto.keys.KeyCache;
import app.crypto.keys.RangeKey;
import app.event.job.AppHelper;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.im.sync.ImRelationCache;
import app.text.StringUtils2;
import app.util.common.AppUtil;

import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyLoaderTask implements Runnable {
    public final ChatFragment fragment;

    public KeyLoaderTask(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void run() {
        SecretKeySpec secretKeySpec;
        String responseData = null;
        ChatFragment chatFragment = this.fragment;
        KeyCache keyCache = KeyCache.getInstance();
        ChatFragment chatFragment2 = this.fragment;
        Objects.requireNonNull(keyCache);
        // The pair's sum becomes the session query value, and the pair itself is the cache key for
        // both the salt and the derived key.
        RangeKey rangeKey = new RangeKey(chatFragment2.sessionUsername, chatFragment2.userId);
        String str = rangeKey.sum;
        StringBuilder sb = new StringBuilder();
        StringBuilder urlBuilder = StringUtils2.builderOf("http://");
        // Host overrides are read from preferences only once
        if (!ImRelationCache.hostsLoaded) {
            // The flag is set before parsing, so a malformed stored value is not parsed again on
            // later runs.
            ImRelationCache.hostsLoaded = true;
            String hostsJson = AppContext.app.getSharedPreferences("z_hosts", 0).getString("hosts", null);
            ImRelationCache.hostUrls.clear();
            if (!TextUtils.isEmpty(hostsJson)) {
                try {
                    JSONArray hostArray = new JSONArray(hostsJson);
                    for (int i = 0; i < hostArray.length(); i++) {
                        JSONObject hostObject = hostArray.getJSONObject(i);
                        String host = hostObject.getString("host");
                        JSONArray urlArray = hostObject.getJSONArray("urls");
                        HashSet<String> urls = new HashSet<>();
                        for (int urlIndex = 0; urlIndex < urlArray.length(); urlIndex++) {
                            urls.add(urlArray.getString(urlIndex));
                        }
                        ImRelationCache.hostUrls.put(host, urls);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Use the first host whose path prefixes match the salt path, else the default host
        String hostPath = "api.im-service.example/kynj/im/salt?session=";
        Iterator<String> hostIterator = ImRelationCache.hostUrls.keySet().iterator();
        search:
        while (hostIterator.hasNext()) {
            String host = hostIterator.next();
            Iterator<String> prefixIterator = ImRelationCache.hostUrls.get(host).iterator();
            while (prefixIterator.hasNext()) {
                // A stored prefix matches when the salt path starts with it; for example, /kynj/im
                // matches, and an empty prefix matches any path.
                if ("/kynj/im/salt?session=".startsWith(prefixIterator.next())) {
                    hostPath = StringUtils2.buildString(host, "/kynj/im/salt?session=");
                    break search;
                }
            }
        }
        urlBuilder.append(hostPath);
        String sb2 = sb.append(urlBuilder.toString()).append(str).toString();
        try {
            HashMap<String, String> headers = AppHelper.buildHeaders(AppContext.app);
            HttpRequest httpRequest = new HttpRequest(sb2, null, null, headers, 0);
            // On an IOException responseData stays null, which skips key derivation and sets the
            // fragment's key to null.
            responseData = new HttpClient(httpRequest).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (responseData != null) {
            // The raw hex salt is cached in names, where DownloadClickListener reads it back to
            // build file keys.
            keyCache.names.put(rangeKey, responseData);
            String str2 = rangeKey.smaller;
            String str3 = rangeKey.larger;
            byte[] hexToBytes = AppUtil.hexToBytes(responseData);
            try {
                // Password is the first four bytes of both ids, salt is the fetched value
                byte[] bArr = new byte[4];
                byte[] bArr2 = new byte[4];
                // Both ids must be at least four bytes long; a shorter one throws, is caught, and
                // leaves a null key. For example, ids abcdef and 1234xyz give the password
                // abcd1234.
                System.arraycopy(str2.getBytes(), 0, bArr, 0, 4);
                System.arraycopy(str3.getBytes(), 0, bArr2, 0, 4);
                // Runs 5123 iterations of PBKDF2 with HMAC-SHA1 to produce a 256-bit key, which is
                // 32 bytes.
                PBEKeySpec pBEKeySpec = new PBEKeySpec((new String(bArr, "utf-8") + new String(bArr2, "utf-8")).toCharArray(), hexToBytes, 5123, 256);
                byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(pBEKeySpec).getEncoded();
                secretKeySpec = new SecretKeySpec(encoded, "AES");
            } catch (Exception e2) {
                e2.printStackTrace();
                secretKeySpec = null;
            }
            // The key is cached even when it is null after a failed derivation.
            keyCache.keys.put(rangeKey, secretKeySpec);
        } else {
            secretKeySpec = null;
        }
        // The key is overwritten even with null, so SendTextListener's secure mode refuses to send
        // until a later load succeeds.
        chatFragment.secretKey = secretKeySpec;
        ChatFragment chatFragment3 = this.fragment;
        Handler handler = chatFragment3.handler;
        // onKeyReady runs on the handler's thread, and only when a key exists.
        if (handler != null && chatFragment3.secretKey != null) {
            handler.post(new Runnable() {

                @Override // java.lang.Runnable
                public void run() {
                    KeyLoaderTask.this.fragment.onKeyReady();
                }
            });
        }
    }
}
