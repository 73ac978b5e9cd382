package app.holder;

import app.upload.UploadManager2;

public class AppHolder {
    public RequestSender marker;
    public static AppHolder instance;

    public static AppHolder getInstance() {
        if (instance == null) {
            synchronized (UploadManager2.class) {
                if (instance == null) {
                    instance = new AppHolder();
                }
            }
        }
        return instance;
    }
}
