package app.base.main.ui.activity.preference.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import app.file2.FileUtils2;
import app.storage.StorageManager2;
import user.account.UserSession;

public class AvatarPresenterImpl implements AvatarPresenter {
    public final AvatarView view;

    /**
     * The presenter registers itself with the view while it is being constructed.
     */
    public AvatarPresenterImpl(AvatarView view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * The crop wrote tmp.jpg in the cache folder; a picture that decodes is saved as the user's
     * avatar and shown. A missing or broken file changes nothing.
     */
    @Override
    public void onCropResult(Activity activity, Intent data) {
        File file = FileUtils2.childFile(StorageManager2.getInstance().getCacheDir(), "tmp.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        UserSession.getInstance().saveAvatar(bitmap);
        view.showAvatar(bitmap);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
