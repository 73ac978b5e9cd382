/*
 * Shows a grid of avatar drawables and keeps exactly one position highlighted. Each bind compares
 * a row's position with selectedPosition to choose the indicator image and to show or hide the
 * mask. A tap stores the row's position, rebinds every row through notifyDataSetChanged, and
 * passes that row's drawable resource id to the listener.
 */
package com.zenbezo.minishare.ui.activity.preference.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.zapyago.R;

public class AvatarSelectAdapter extends RecyclerView.Adapter {
    /**
     * Position of the highlighted row. As an int field it starts at 0, so the first avatar looks
     * selected until a caller sets it. A value of -1 matches no row, so every row shows as
     * unselected.
     */
    public int selectedPosition;
    public int[] avatarResIds;
    public AvatarSelectListener listener;
    public LayoutInflater inflater;
    
    public interface AvatarSelectListener {
        void onAvatarSelected(int avatarResId);
    }
    
    public AvatarSelectAdapter(Context context, int[] avatars, AvatarSelectListener listener) {
        this.avatarResIds = avatars;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    public AvatarViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.default_avatar_select, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.avatarResIds.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
        // Rows past the end of the array are left untouched instead of indexing out of bounds.
        if (position < this.avatarResIds.length) {
            if (position == this.selectedPosition) {
                viewHolder.selectIndicator.setImageResource(R.drawable.group_3);
                viewHolder.mask.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIndicator.setImageResource(R.drawable.oval_copy_2);
                viewHolder.mask.setVisibility(View.GONE);
            }
            
            viewHolder.avatarImage.setImageResource(this.avatarResIds[position]);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.createViewHolder(parent);
    }
    
    public class AvatarViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImage;
        public ImageView selectIndicator;
        public View mask;
        
        public AvatarViewHolder(View itemView) {
            super(itemView);
            
            this.avatarImage = itemView.findViewById(R.id.image);
            this.selectIndicator = itemView.findViewById(R.id.select_indicator);
            this.mask = itemView.findViewById(R.id.mask);
            
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be NO_POSITION (-1) while a layout is pending; such
                    // a tap is ignored.
                    int position = AvatarViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    
                    // Rebinding every row, not just the tapped one, is what clears the highlight
                    // from the row selected before.
                    AvatarSelectAdapter.this.selectedPosition = position;
                    AvatarSelectAdapter.this.notifyDataSetChanged();
                    
                    // With no listener the selection still moves; only the callback is skipped.
                    if (null != AvatarSelectAdapter.this.listener) {
                        AvatarSelectAdapter.this.listener.onAvatarSelected(
                                AvatarSelectAdapter.this.avatarResIds[position]);
                    }
                }
            });
        }
    }
}
