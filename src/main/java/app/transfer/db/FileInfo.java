/*
 * Describes one file offered for transfer, built either from a local File or plain fields on the
 * sending side, or from a JSON object on the receiving side. The File and field constructors fill
 * name, path, size, timestamp and type, and stamp this device's name, username and device id into
 * the remote* fields. The JSON constructor reads what the peer sent and stamps those same three
 * values into the local* fields instead. Two instances are equal when both carry the same non-null
 * path.
 */
package app.transfer.db;

import app.boot.AppContext;
import app.file2.FileUtils2;
import user.account.UserSession;
import device.identity.DeviceIdentifier;
import device.identity.NetworkUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo implements Cloneable {


    /**
     * 文件名字
     */
    public String title;
    /**
     * 文件绝对路径
     */
    public String path;
    /**
     * 文件大小
     */
    public long size;

    /**
     * 文件修改日期
     */
    public long dateModified;

    /**
     * 记录文件传输的开始位置
     */
    public long offset = 0;


    /**
     * 是否为多文件传输
     */
    public boolean isMulti = false;

    /**
     * 文件数量
     */
    public int fileCount;

    /**
     * 文件类型
     */
    public int fileType;

    /**
     * 多文件才会有的属性
     */
    public List<File> files;

    /**
     * 添加远程  本地 设备信息
     */
    public String remoteUserId;
    public String remoteDevice;
    public String remoteUuid;

    public String localUserId;
    public String localDevice;
    public String localUuid;


    /**
     * 多文件接收完毕以后设置的第一个文件路径
     */
    public String firstFilePath;


    /**
     * 文件md5
     */
    public String md5;


    public FileInfo() {

    }

    /**
     * Delegates to the field constructor, then replaces the type taken from the name with one
     * taken from the File itself.
     */
    public FileInfo(File file) {
        this(file.getName(), file.getAbsolutePath(), FileUtils2.getFileSize(file), file.lastModified());
        fileType = FileUtils2.getFileType(file);
    }

    /**
     * isMulti stays false and fileCount stays 1 until a caller changes them; offset stays 0, so a
     * transfer built this way starts from the beginning.
     */
    public FileInfo(String title, String path, long size, long dateModified) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.dateModified = dateModified;
        fileCount = 1;
        this.fileType = FileUtils2.getFileTypeByName(title);
        // 添加发送端信息
        this.remoteDevice = NetworkUtil.getDeviceName(); // 设备名
        this.remoteUserId = UserSession.getInstance().getUsername();
        this.remoteUuid = DeviceIdentifier.getDeviceId(AppContext.app);
    }

    /**
     * 将Json转成FileInfo类型
     */
    public FileInfo(JSONObject jsonFileInfo) {

        // Keys are read one by one, and a missing key leaves its field at the default. A key with
        // the wrong type throws JSONException, which ends parsing, so fields after it stay unset.
        // path and offset are never read from JSON. A null object skips parsing but still fills
        // the local* fields below.
        if (null != jsonFileInfo) {
            try {
                if (jsonFileInfo.has("title")) {
                    this.title = jsonFileInfo.getString("title");
                }
                if (jsonFileInfo.has("fileType")) {
                    this.fileType = jsonFileInfo.getInt("fileType");
                }
                // The size arrives under the key fileSize, not size.
                if (jsonFileInfo.has("fileSize")) {
                    this.size = jsonFileInfo.getLong("fileSize");
                }
                if (jsonFileInfo.has("dateModified")) {
                    this.dateModified = jsonFileInfo.getLong("dateModified");

                }
                if (jsonFileInfo.has("isMulti")) {
                    this.isMulti = jsonFileInfo.getBoolean("isMulti");
                }
                if (jsonFileInfo.has("fileCount")) {
                    this.fileCount = jsonFileInfo.getInt("fileCount");
                }

                if (jsonFileInfo.has("remote_uuid")) {
                    this.remoteUuid = jsonFileInfo.getString("remote_uuid");
                }
                if (jsonFileInfo.has("remote_userId")) {
                    this.remoteUserId = jsonFileInfo.getString("remote_userId");
                }
                if (jsonFileInfo.has("remote_device")) {
                    this.remoteDevice = jsonFileInfo.getString("remote_device");
                }

                if (jsonFileInfo.has("md5")) {
                    this.md5 = jsonFileInfo.getString("md5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 添加接收端信息
        this.localDevice = NetworkUtil.getDeviceName(); // 设备名
        // These lines run even when parsing failed or the object was null, so a receiving instance
        // always carries this device's own identity.
        this.localUserId = UserSession.getInstance().getUsername();
        this.localUuid = DeviceIdentifier.getDeviceId(AppContext.app);

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Rebuilds through the field constructor. fileType is therefore recomputed from title and
        // the remote* fields are re-read from this device. offset, isMulti, a fileCount above 1,
        // files, md5 and the local* fields are not carried over.
        return new FileInfo(title, path, size, dateModified);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0. This stays consistent with the path-based equals, but all
        // instances share one bucket in hashed collections.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileInfo)) {
            return false;
        }
        FileInfo other = (FileInfo) obj;
        // An instance whose path is null equals nothing, including itself.
        return path != null && other.path != null && path.equals(other.path);
    }

    @Override
    public String toString() {
        return "FD(t:" + title + ", p:" + path + ")";
    }
}
