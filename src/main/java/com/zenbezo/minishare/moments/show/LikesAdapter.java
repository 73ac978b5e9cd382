/*
 * Shows one avatar per Like in a RecyclerView. The public likes list is the only data source, read
 * in order, and hasLiked searches it for a user. Each LikeHolder asks the adapter's ProfileManager
 * for the liker's profile, passing itself along inside an AvatarLoadCallback. It uses the avatar
 * only when the returned result already carries a profile.
 */
package com.zenbezo.minishare.moments.show;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.circle.model.Like;
import app.moments.circle.AvatarLoadCallback;

import c.b.a.c_2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;

import java.util.ArrayList;
import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter {
    public List<Like> likes = new ArrayList<>();
    /**
     * One ProfileManager per adapter, built with a null argument and shared by all of its holders.
     */
    public ProfileManager profileManager = new ProfileManager(null);
    public Context context;

    public LikesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Scans likes in order, comparing each userId. A null or empty id returns false without
     * scanning, and duplicate entries change nothing.
     */
    public boolean hasLiked(String userId) {
        if(!TextUtils.isEmpty(userId)){
            for (int i = 0; i < likes.size(); i++) {
                if(userId.equals(likes.get(i).userId)){
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @NonNull
    public LikeHolder createHolder(@NonNull ViewGroup parent) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_like_layout, parent, false);
        LikeHolder holder = new LikeHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    /**
     * Positions map one to one onto likes, so changes to the list must be followed by a notify
     * call.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LikeHolder) holder).update(likes.get(position));

    }


    public class LikeHolder extends RecyclerView.ViewHolder {
        public DmCircularImageView avatarView;
        public final LikesAdapter adapter = LikesAdapter.this;
        public LikeHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.headIv);
        }

        void update(Like like) {
            // A null like, a missing profile or an empty avatar URL all leave avatarView as it
            // was, so a recycled view keeps the image it showed before.
            if(like != null){
                ProfileManager.ProfileResult result = profileManager.requestProfile(like.userId,new AvatarLoadCallback(this));
                if(result.profile != null){
                    String url = result.profile.getAvatarUrl();
                    if(!TextUtils.isEmpty(url)) {
                        c_2.e(context).q(result.profile.getAvatarUrl()).J(avatarView);
                    }
                }
            }
        }
    }
}
