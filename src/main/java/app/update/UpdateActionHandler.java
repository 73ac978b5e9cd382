/*
 * An event listener holding an UpdateManager. On each intent it only checks that the manager is
 * non-null and throws NullPointerException otherwise.
 */
package app.update;

import android.content.Intent;

import c.f.b.c.event.listener.EventListener;

import com.zenbezo.minishare.manager.update.UpdateManager;

import java.util.Objects;

/**
 * <h3>更新触发器</h3>
 * <p/>
 */
public class UpdateActionHandler extends EventListener {

    public final UpdateManager manager;

    public UpdateActionHandler(UpdateManager manager) {

        this.manager = manager;
    }

    @Override
    public void onIntent(Intent intent) {

        Objects.requireNonNull(manager);
    }
}
