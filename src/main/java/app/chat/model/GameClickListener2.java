/*
 * Opens an H5 game from the material list in a Custom Tab. A tap logs the game's id and name to
 * both event reporters. It then launches the material's URL from the holder's activity. When
 * Chrome is installed, its package is forced so the tab opens there.
 */
package app.chat.model;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

import com.zenbezo.minishare.ui.activity.group.BaseMaterialViewHolder;

import app.browser.BrowserUtils;
import app.event.report.EventQueue;
import app.event.report.EventReporter;

public final class GameClickListener2 implements View.OnClickListener {
    public final ChatMessage.FileMessage material;
    public final BaseMaterialViewHolder.GameMaterialViewHolder holder;

    public GameClickListener2(BaseMaterialViewHolder.GameMaterialViewHolder holder, ChatMessage.FileMessage gameMaterial) {
        this.holder = holder;
        this.material = gameMaterial;
    }

    @Override
    public final void onClick(View v) {
        // Label example: id 12 and name Tetris give "12 - Tetris", the same label used for both
        // reporters.
        EventQueue.addEvent(holder.itemView.getContext().getApplicationContext(), "ZG-100-0018",
                material.id + " - " + material.name, 0L);
        EventReporter.recordEventWithLabel(holder.imageView.getContext().getApplicationContext()
                , "H5_GAME", material.id + " - " + material.name);
        Context context = holder.activity;
        String url = material.url;
        // Without a package set, the Custom Tabs intent goes to whichever browser handles the URL.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (BrowserUtils.isChromeInstalled(context.getApplicationContext())) {
            customTabsIntent.intent.setPackage("com.android.chrome");
        }
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
