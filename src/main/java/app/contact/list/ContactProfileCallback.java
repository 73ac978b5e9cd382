/*
 * Fills one contact row once a profile lookup returns. The avatar URL is loaded into the row's
 * image view. The nickname comes from the profile's shown name, falling back to the friend's
 * display name.
 */
package app.contact.list;

import android.text.TextUtils;

import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.contact.ContactsAdapter;

import app.friend.Friend;
import user.account.UserProfile;

public class ContactProfileCallback implements ProfileManager.ProfileListener {
    public final ContactsAdapter.ContactViewHolder holder;
    public final Friend friend;

    public ContactProfileCallback(ContactsAdapter.ContactViewHolder holder,Friend friend){
        this.holder = holder;
        this.friend = friend;
    }

    @Override
    public void onLoaded(UserProfile profile,String openid) {
        // A null profile leaves the row untouched, just as onFailed does.
        if(profile != null){
            if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
                // No load starts for a destroyed activity, but the nickname below is still set.
                if(!holder.adapter.activity.isDestroyed()){
                    c.b.a.c_2.d(holder.adapter.activity)
                            .q(profile.getAvatarUrl())
                            .J(holder.avatar);
                }
            }
            // An empty shown name falls back to the Friend held since construction.
            if(!TextUtils.isEmpty(profile.getShownName())){
                holder.nickname.setText(profile.getShownName());
            }else{
                String displayName = friend.getDisplayName();
                holder.nickname.setText(displayName);
            }
        }
    }

    @Override
    public void onFailed(String openid) {

    }
}
