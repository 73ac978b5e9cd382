// Stand-in for gif-drawable's GifDrawable: the GIF's first frame, decoded with BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(File file) throws IOException {
        super((Resources) null, decode(BitmapFactory.decodeFile(file.getPath()), file.getPath()));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super((Resources) null, decodeAsset(assets, assetName));
    }

    private static Bitmap decodeAsset(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            return decode(BitmapFactory.decodeStream(in), name);
        }
    }

    private static Bitmap decode(Bitmap bitmap, String name) throws IOException {
        if (bitmap == null) {
            throw new IOException("Cannot decode " + name);
        }
        return bitmap;
    }

    /** The frame shown now. */
    public Bitmap getCurrentFrame() {
        return getBitmap();
    }
}
