package core.share.app.base.res.text;

import app.boot.AppContext;

/**
 * Reads resource texts through the application context, for code that holds no context.
 */
public class ResUtil {

    public static String getString(int resId) {
        return AppContext.app.getString(resId);
    }
}
