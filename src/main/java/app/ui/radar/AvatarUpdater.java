/*
 * Resets a radar peer's avatar. It hides the peer view, loads a default or PC head icon based on
 * the kind of entry the peer holds, and then clears that entry.
 */
package app.ui.radar;

import android.widget.ImageView;

import app.boot.AppContext;
import app.text.StringUtils2;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.sdk.api.DmWlanUser;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.radar.RadarFragment;
import com.zenbezo.minishare.ui.activity.radar.RadarView;

import user.account.TaskEntry;

public class AvatarUpdater implements Runnable {
    public final RadarView.RadarPeer holder;

    public AvatarUpdater(RadarFragment radarFragment, RadarView.RadarPeer peer) {
        holder = peer;
    }

    @Override
    public void run() {
        // 4 is View.INVISIBLE, so the hidden view still keeps its layout space.
        holder.view.setVisibility(4);
        RadarView.RadarPeer peer = holder;
        TaskEntry taskEntry = peer.info;
        if (taskEntry != null) {
            // count 1 marks a WLAN-user entry whose payload is a DmWlanUser. A platform containing
            // ANDROID, IPHONE OS or WINAPP/WINDOWS PHONE, in any letter case, gets the default
            // head. Anything else gets the PC head.
            if (taskEntry.count == 1) {
                DmWlanUser dmWlanUser = (DmWlanUser) taskEntry.payload;
                ImageView imageView = (ImageView) peer.view.findViewById(R.id.radar_avatar_id);
                if (dmWlanUser.platform.toUpperCase().contains("ANDROID") || dmWlanUser.platform.toUpperCase().contains("IPHONE OS") || dmWlanUser.platform.toUpperCase().contains("WINAPP/WINDOWS PHONE")) {
                    StringUtils2.loadImage(AppContext.app, R.mipmap.zapya_sidebar_head_default, imageView);
                } else {
                    StringUtils2.loadImage(AppContext.app, R.mipmap.zapya_sidebar_head_pc, imageView);
                }
            }
            // count 2 marks a network entry whose payload is a DmNetworkInfo. Device types 1, 2
            // and 3 get the PC head; every other type gets the default head.
            if (taskEntry.count == 2) {
                ImageView imageView2 = (ImageView) peer.view.findViewById(R.id.radar_avatar_id);
                int i = ((DmNetworkInfo) taskEntry.payload).deviceType;
                if (i == 3 || i == 2 || i == 1) {
                    StringUtils2.loadImage(AppContext.app, R.mipmap.zapya_sidebar_head_pc, imageView2);
                } else {
                    StringUtils2.loadImage(AppContext.app, R.mipmap.zapya_sidebar_head_default, imageView2);
                }
            }
        }
        // Cleared in every case, so RadarClickListener reads null info for this peer afterwards.
        holder.info = null;
    }
}
