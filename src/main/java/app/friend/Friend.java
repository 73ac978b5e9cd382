/*
 * Model of one friend, filled either from a JSON object by fromJson or from a database row by
 * FriendDbHelper.loadFriends. fromJson reads the user id, remark, profile version and nickname,
 * uses the user id when there is no nickname, and builds a UserProfile when "p" is present.
 * getDisplayName chooses the label shown for the friend from the remark, a profile newer than
 * version, the nickname and the user id.
 */
package app.friend;

import android.text.TextUtils;

import org.json.JSONObject;

import user.account.UserProfile;

/**
 * {
 "u":    "==>","userid" ,
 "m":    "==>","mark ,备注" ,
 "recv",
 "fname",
 "role",
 "pver": "==>" , //the profile version 。
 "n":    "==>" , //nickname
 "p":{}  //the profile info
 }
 */
public class Friend  {
    public String userId;
    public String nickName;
    public String remarkName;
    /**
     * Compared with profile.protocolVersion to decide whether the profile's name is newer.
     */
    public long version;

    public UserProfile profile;

    /**
     * Absent keys come back from optString and optLong as "" and 0. The method returns this, so it
     * can be chained after new Friend().
     */
    public Friend fromJson(JSONObject json){
        userId = json.optString("u");
        remarkName = json.optString("m");
        version = json.optLong("pver");
        long regTime = json.optLong("recv");
        Object name = json.optString("fname");
        int role = json.optInt("role");
        String userName = "";
        // Only a string "n" is used. A number or object under "n" leaves userName empty.
        if (json.has("n")){
            Object nick = json.opt("n");
            if (nick instanceof String) {
                userName = String.valueOf(nick);
            }
        }
        // For example, {"u":"a1"} without "n" gives a nickName of "a1".
        nickName = TextUtils.isEmpty(userName)?userId:userName;
        if (json.has("p")){

            // This value goes straight to readFromJson.
            JSONObject jsonObject = json.optJSONObject("p");

            UserProfile userProfile = new UserProfile();
            userProfile.readFromJson(jsonObject);
            profile = userProfile;
        }

        return this;
    }

    /**
     * Remark name first, then the name of a newer profile, then the nickname, else the user id.
     */
    public String getDisplayName(){
        if (!TextUtils.isEmpty(remarkName)){
           return remarkName;
        }else{
            // For example, with version 2 and a profile at version 3 whose displayName is "x", the
            // result is "x". With the profile at version 2, the nickname branch is used instead.
            if (profile != null && profile.protocolVersion > version){
                if (TextUtils.isEmpty(profile.displayName)){
                    return userId;
                }else{
                    return profile.displayName;
                }
            } else {
                // An empty nickname, such as one loaded as null from the database, falls back to
                // userId.
                if (TextUtils.isEmpty(nickName)){
                    return userId;
                }
            }
        }
        return nickName;
    }

}
