/*
 * Writes incoming data-channel messages into the file being received. On the first message of a
 * transfer it creates a FileReceiver for ReceiverSession.info at its offset. If no record exists
 * yet, it also inserts a TransferRecord built from that info. Each message is then written at the
 * current file position, and progress is reported every 480000 bytes. Reaching totalSize calls
 * reportElapse, which closes the receiver so the next transfer starts fresh.
 */
package com.share.app.rtc.observer;

import app.prompt.RoleState;
import trans.records.HistoryCache;
import app.transfer.db.FileInfo;
import app.transfer.db.FileReceiver;
import app.transfer.db.ReceiverSession;
import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

public class ReceiveChannelObserver implements DataChannel.Observer {

    public ReceiveChannelObserver() {

    }

    @Override
    public void onBufferedAmountChange(long l) {

    }

    @Override
    public void onStateChange() {

    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // Messages are dropped unless this device's role is role_remote_receiver.
        if (!RoleState.getInstance().role.equals("role_remote_receiver")) {
            return;
        }

        ReceiverSession receiverSession = ReceiverSession.getInstance();
        ByteBuffer message = buffer.data;

        FileInfo fileInfoo = receiverSession.info;
        // A receiver is created whenever fileReceiver is null, which closeFile restores after each
        // completed transfer. info must already be set, and a FileReceiver open failure throws out
        // of this callback.
        if (receiverSession.fileReceiver == null) {
            // 设置接收者
            receiverSession.fileReceiver =
                    new FileReceiver(fileInfoo.path, fileInfoo.size, fileInfoo.offset, receiverSession.progressListener);
            // An existing status is kept, and no new row is inserted.
            if (receiverSession.status == null) {
                // 创建记录
                TransferRecord re = new TransferRecord();
                receiverSession.status = re;
                re.transferCode = receiverSession.code;
                re.transferSize = 0;
                re.transferTotalSize = fileInfoo.size;
                re.transferTime = System.currentTimeMillis();
                re.direct = 0;
                re.receiveUuid = fileInfoo.localUuid;
                re.receiveUserId = fileInfoo.localUserId;
                re.receiveDeviceId = fileInfoo.localDevice;
                re.sendUuid = fileInfoo.remoteUuid;
                re.sendUserId = fileInfoo.remoteUserId;
                re.sendDeviceId = fileInfoo.remoteDevice;
                re.transferFileType = fileInfoo.fileType;
                re.isMulti = fileInfoo.isMulti;
                re.transferFilePath = fileInfoo.path;
                // Starts as the received file's path; for a multi-file transfer ReceiverSession
                // replaces it with the first extracted file after unpacking.
                re.transferFirstFilePath = fileInfoo.path;
                re.md5 = fileInfoo.md5;
                if (fileInfoo.isMulti) {
                    // For a multi-file transfer the name is the title up to its first dot, e.g.
                    // "photos.zip" gives "photos". A title with no dot is used whole.
                    int dot = fileInfoo.title.indexOf('.');
                    re.transferFileName = dot >= 0 ? fileInfoo.title.substring(0, dot) : fileInfoo.title;
                    re.transferFileCount = receiverSession.info.fileCount;
                } else {
                    re.transferFileName = fileInfoo.title;
                    re.transferFileCount = 1;
                }
                TransferDatabase.getInstance().insertTransfer(receiverSession.status);
                HistoryCache.getInstance().setUpdated(true);

            }

        }


        // messageCount is 0 only on the first message after a receiver is created, so the starting
        // position (the offset) is reported once.
        FileReceiver fileReceiver = receiverSession.fileReceiver;
        long messageSize;

        // 准备接收
        if (fileReceiver.messageCount == 0)
            fileReceiver.progressListener.reportTransferred(fileReceiver.bytesWritten);

        ++fileReceiver.messageCount;
        // A message with null data still counts toward messageCount but writes nothing.
        if (message != null) {

            // capacity() is counted as the size, so this assumes each buffer is exactly full with
            // position 0. The count is added only when the write succeeds.
            messageSize = message.capacity();
            try {
                fileReceiver.fileChannel.write(message);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write returns before bytesWritten changes.
                return;
            }
            fileReceiver.bytesWritten += messageSize;
            if (fileReceiver.bytesWritten < fileReceiver.totalSize) {

                // With 16000-byte chunks from offset 0, this fires every 30 messages. The last
                // message goes to reportElapse instead, so completion is reported even when the
                // final chunk is short.
                if (fileReceiver.bytesWritten % 480000 == 0)
                    fileReceiver.progressListener.reportTransferred(fileReceiver.bytesWritten);

            } else {
                // Called whenever bytesWritten reaches or passes totalSize.
                fileReceiver.progressListener.reportElapse(fileReceiver.bytesWritten);
            }
        }

    }
}
