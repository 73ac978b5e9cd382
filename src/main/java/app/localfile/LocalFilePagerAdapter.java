/*
 * Supplies the five pages of a FragmentPagerAdapter: app, image folder, video, audio and file
 * lists, in that position order. Each fragment is created on first request and kept in a public
 * field, so later calls and outside code get the same instance.
 */
package app.localfile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenbezo.minishare.ui.activity.localfile.app.AppFragment;
import com.zenbezo.minishare.ui.activity.localfile.audio.AudioFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.FileFragment;
import com.zenbezo.minishare.ui.activity.localfile.image.folder.ImageFolderFragment;
import com.zenbezo.minishare.ui.activity.localfile.video.VideoFragment;

public class LocalFilePagerAdapter extends FragmentPagerAdapter {
    /**
     * Each field stays null until getItem first asks for its position.
     */
    public AppFragment appFragment;
    public AudioFragment audioFragment;
    public ImageFolderFragment imageFolderFragment;
    public VideoFragment videoFragment;
    public FileFragment fileFragment;

    public LocalFilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must match the cases 0 to 4 handled in getItem.
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (appFragment == null) appFragment = new AppFragment();
                return appFragment;
            case 1:
                if (imageFolderFragment == null) imageFolderFragment = new ImageFolderFragment();
                return imageFolderFragment;
            case 2:
                if (videoFragment == null)  videoFragment = new VideoFragment();
                return videoFragment;
            case 3:
                if (audioFragment == null) audioFragment = new AudioFragment();
                return audioFragment;
            case 4:
                if (fileFragment == null) fileFragment = new FileFragment();
                return fileFragment;
            // Any position outside 0 to 4 falls back to the shared app fragment instead of
            // failing.
            default:
                if (appFragment == null) appFragment = new AppFragment();
                return appFragment;
        }
    }
}
