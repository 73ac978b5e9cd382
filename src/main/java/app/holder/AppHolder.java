/*
 * Lazily creates one shared holder for a RequestSender. getInstance checks again under the class
 * lock, so concurrent first calls still create a single instance; requestSender stays null until
 * some caller assigns it.
 */
package app.holder;

public class AppHolder {
    public RequestSender requestSender;
    public static AppHolder instance;

    public static AppHolder getInstance() {
        if (instance == null) {
            synchronized (AppHolder.class) {
                if (instance == null) {
                    instance = new AppHolder();
                }
            }
        }
        return instance;
    }
}
