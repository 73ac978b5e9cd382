/*
 * Holds an upload SDK configuration and UploadManager, and also serves as the per-batch state that
 * upload tasks read callbacks and lists from. upload creates a fresh batch instance that shares
 * the manager but has its own keys, source paths, URL list and listCallback. It then requests one
 * token per path with a StringUploadTask bound to that batch. Each arriving URL triggers
 * applyRemoteUrls, which finishes the batch once every path has a URL.
 */
package app.upload2;

import app.util.FileUtils;

import base.net.Api;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import common.Outline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QiniuUploader {

    public static QiniuUploader instance;

    public Configuration configuration;
    public UploadManager uploadManager;
    public UploadCallback<String> urlCallback;
    public UploadCallback<String> bytesCallback;
    public UploadCallback<List<String>> listCallback;
    public List<String> keys;//文件名列表
    public List<String> sourcePaths;//本地文件路径列表
    public List<String> uploadedUrls;//线上地址列表

    public QiniuUploader() {
        super();
        configuration = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10) // 链接超时
                .useHttps(true) // 是否使用 Https
                .responseTimeout(60) // 服务器返回超时
                .build();
        uploadManager = new UploadManager(configuration);
    }

    public static QiniuUploader getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (QiniuUploader.class) {
                if (instance == null) {
                    instance = new QiniuUploader();
                }
            }
        }
        return instance;
    }

    //真实的列表上传
    public void upload(List<String> paths, int w, UploadCallback<List<String>> cb) {
        // A new instance per call keeps separate list uploads from sharing keys, URLs or
        // callbacks, while reusing the one UploadManager.
        QiniuUploader batch = new QiniuUploader();
        batch.configuration = configuration;
        batch.uploadManager = uploadManager;
        batch.keys = new ArrayList<>();
        batch.sourcePaths = new ArrayList<>();
        batch.uploadedUrls = new CopyOnWriteArrayList<>();
        batch.listCallback = cb;
        batch.sourcePaths.addAll(paths);
        for (String path : paths) {
            String ext = FileUtils.getExtension(new File(path));
            // The key hashes the path with every occurrence of ext removed, plus a file tag and
            // the current time, then re-appends ext. If ext is ".jpg", "/a/b.jpg" hashes "/a/b" +
            // tag + millis, and ".jpg" is then appended.
            String key = Api.hash(Outline.builderOf(path.replace(ext, ""))
                    .append(FileUtils.getFileTag(path))
                    .append(System.currentTimeMillis())
                    .toString()) + ext;
            batch.keys.add(key);
            Api.requestUploadToken(path, key, w, new StringUploadTask(batch, path, key));
        }
    }

    public static void applyRemoteUrls(QiniuUploader owner) {
        //全部上传成功回调
        List<String> tempList = new ArrayList<>(owner.sourcePaths);
        // Nothing happens until the URL count equals the path count. Then each URL containing key
        // i is placed at index i, which lines up with sourcePaths because both lists were filled
        // in the same loop. A path whose key matches no URL keeps its local path in the result.
        if (owner.uploadedUrls.size() == owner.sourcePaths.size()) {
            for (int i = 0; i < owner.keys.size(); i++) {
                for (int j = 0; j < owner.uploadedUrls.size(); j++) {
                    if (owner.uploadedUrls.get(j).contains(owner.keys.get(i))) {
                        tempList.set(i, owner.uploadedUrls.get(j));
                    }
                }
            }

            UploadCallback<List<String>> cb = owner.listCallback;
            if (cb != null) {
                cb.onSuccess(tempList, 200);
            }
        }
    }

    public interface UploadCallback<T> {
        //成功回调
        void onSuccess(T u, int state);

        //失败回调
        void onError(int state);
    }
}
