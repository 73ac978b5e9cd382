/*
 * Holds the receiving side of one transfer in a process-wide singleton: destination folder, peer,
 * FileInfo, transfer code, open FileReceiver and database record. sendRequest asks the sender over
 * the IM channel to start at info.offset. The listener turns receive progress into dispatcher
 * event 4. On completion it unzips multi-file archives, updates the record, raises event 5 and
 * calls closeFile, which leaves fileReceiver null for the next transfer.
 */
package app.transfer.db;

import android.text.TextUtils;

import c.f.b.c.event.EventDispatcher;
import app.im.sync.ImManager;
import app.im.sync.MqttPublishCallback;
import app.util.common.AppUtil;
import app.file2.FileUtils2;
import app.crash.Logger;
import user.account.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverSession {
    public String savePath;
    public String peerId = "";
    public FileInfo info;
    public FileReceiver fileReceiver;
    public int code;
    public TransferRecord status;

    /**
     * ReceiveChannelObserver hands this listener to each FileReceiver it creates, so these
     * callbacks run wherever onMessage runs.
     */
    public TransferProgressListener progressListener = new TransferProgressListener() {

        @Override
        public void reportTransferred(long i) {
            EventDispatcher.getInstance().notifyMessage(4, i);
        }

        @Override
        public void reportTotalSize(long m) {

        }

        // Called once bytesWritten reaches totalSize, with i as the final byte count.
        @Override
        public void reportElapse(long i) {


            // 接收完毕并且是多文件
            if (null != info &&
                    info.isMulti
            ) {
                try {
                    // 压缩包类型时解压到以压缩包名字命名的文件夹
                    String subSavePath = savePath;

                    if (info.fileType == 7) {
                        // For a path such as /d/photos.zip, zipName is photos and the archive
                        // unpacks into savePath/photos.
                        String zipName = info.path.substring(info.path.lastIndexOf("/") + 1, info.path.lastIndexOf(".zip"));
                        subSavePath = savePath + File.separator + zipName;
                    }

                    // If unzip throws, the error is printed and info.files keeps its previous
                    // value. The count check below then decides whether file paths are recorded.
                    info.files = AppUtil.unzip(info.path, subSavePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<File> files = info.files;
                // The archive is deleted, each extracted path recorded under code and the first
                // path stored only when at least fileCount files came out. Otherwise the archive
                // stays and firstFilePath is unchanged.
                if (null != files && files.size() >= info.fileCount) {
                    // 删除原来的压缩包
                    FileUtils2.deleteFile(new File(info.path), false);

                    for (File file : info.files) {
                        TransferDatabase.getInstance().insertBatch(code, file.getAbsolutePath());
                    }

                    // 记录第一个文件的路径
                    info.firstFilePath = (info.files.get(0).getAbsolutePath());
                    status.transferFirstFilePath = (info.firstFilePath);

                }

            }

            // Runs for single-file and multi-file transfers alike. status must be non-null;
            // ReceiveChannelObserver creates it before the first write. elapse is measured from
            // the record's transferTime.
            status.transferSize = i;
            status.elapse = System.currentTimeMillis() - status.transferTime; // 耗时
            TransferDatabase.getInstance().updateTransfer(status, true);
            EventDispatcher.getInstance().notifyMessage(5, null);
            // 关闭文件
            closeFile();

        }
    };

    public ReceiverSession() {

    }

    public static ReceiverSession instance = null;

    public static ReceiverSession getInstance() {
        // The lock is taken only while instance is still null, and the second check stops two
        // racing callers from each creating an instance.
        if (instance == null) {
            synchronized (ReceiverSession.class) {
                if (instance == null) {
                    instance = new ReceiverSession();
                }
            }
        }
        return instance;
    }

    /**
     * 停止接收文件
     */
    public void closeFile() {
        // Closing the RandomAccessFile also closes its FileChannel. A close failure is swallowed
        // and fileReceiver is still dropped, so the next incoming message creates a fresh
        // receiver.
        if (null != fileReceiver) {
            fileReceiver.messageCount = 0;
            if (null != fileReceiver.randomAccessFile) {
                try {
                    fileReceiver.randomAccessFile.close();
                    fileReceiver.randomAccessFile = null;
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            fileReceiver = null;
        }
    }

    /**
     * Requires info to be set. Sends the transfer code, this device's identity and the resume
     * offset to peerId, wrapped as a request message whose fromId is the current username.
     */
    public final void sendRequest() {
        // 向发送端发送请求消息
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("receive_userId", info.localUserId);
            object.put("receive_device", info.localDevice);
            object.put("receive_uuid", info.localUuid);
            object.put("offset_size", info.offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userId = UserSession.getInstance().getUsername();
        String targetId = peerId;
        JSONObject message = new JSONObject();
        try {
            if (!TextUtils.isEmpty("request")) {
                message.put("type", "request");
            }
            message.put("payload", object);
            message.put("fromId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.toString();
        ImManager imManager = ImManager.getInstance();
        String body = message.toString();
        // topic is built only for the log line; publish receives the peer id and the /Inbox/rtc
        // suffix separately.
        String topic = "IMS/U/" + targetId + "/Inbox/rtc";
        Logger.log("aaa", "publishMsg\uff1a       " + topic + "   " + body + "  " + targetId);
        try {
            // Publish errors are logged and not rethrown, so the caller is not told when a request
            // fails.
            imManager.publish(1, "/Inbox/rtc", message, targetId, new MqttPublishCallback(imManager));
        } catch (Exception e) {
            Logger.log("aaa", "publish error :" + e);
        }

    }

}
