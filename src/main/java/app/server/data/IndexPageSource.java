/*
 * Picks the index page asset by device language: index_ch.html when the configured locale's
 * language is Chinese, index.html otherwise. The inherited open then adds the ".imy" suffix to
 * that name.
 */
package app.server.data;

import android.content.Context;

import java.util.Locale;

import app.transfer.SdkCore;

public class IndexPageSource extends AssetDataSource {

    public IndexPageSource() {
        super((Dummy) null);
        Context context = SdkCore.appContext;
        if (Locale.CHINESE.toString().equalsIgnoreCase(
                context.getResources().getConfiguration().locale.getLanguage())) {
            this.assetName = "index_ch.html";
        } else {
            this.assetName = "index.html";
        }
    }

}
