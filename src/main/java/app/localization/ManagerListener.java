/*
 * Load-task callback that stores the given manager and declares no methods of its own.
 */
package app.localization;

import app.langpack.task.LocaleLoadTask;

public class ManagerListener implements LocaleLoadTask.LoadCallback {
    public final LocalizedResourceManager manager;

    public ManagerListener(final LocalizedResourceManager manager) {
        this.manager = manager;
    }
}
