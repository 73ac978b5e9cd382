/*
 * Parses one shared-item JSON object into public fields, which TransferItem later copies. When the
 * owner id matches a known peer, that peer's details are copied as well.
 */
package app.transfer.model;

import com.brivanix.transfer.utils.DmHelpers;

import app.transfer.Peer;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfo {
	public long size;
	public String category;
	public String path;
	public String subtype;
	public String lookupKey;
	public String url;
	public String title;
	public String owner;
	public String extra;
	public String pkgKey;
	public String thumbUrl;
	public int batTotal;
	public String bat1Cat;
	public String excCat;
	public String ownerGroup;
	public String ownerName;
	public int ownerLevel;
	public String ownerTitle;
	public int crew;

	public ItemInfo(JSONObject json) {
		try {
			// Defaults are set before the required url read, because a missing url throws
			// JSONException, which is swallowed. The object then keeps size -1, empty category and
			// path, subtype "none", and null or zero elsewhere.
			size = -1;
			category = "";
			path = "";
			subtype = "none";
			url = json.getString("url");
			if(json.has("size"))
				size = json.getLong("size");
	    	thumbUrl = json.optString("thumb_url");
			if(json.has("category"))
				category = json.getString("category");
			if(json.has("title"))
				title = json.getString("title");
			if(json.has("path"))
				path = json.getString("path");
			// The package key is built only when pkg_name is present. A missing version and
			// ver_code become "" and -1, giving "APK:(-1)[]{name}".
			if(json.has("pkg_name")) {
				String pkgName = json.optString("pkg_name");
				String verName = json.optString("version");
				int verCode = json.optInt("ver_code", -1);
				pkgKey = FileUtils2.buildApkKey(verCode, verName, pkgName);
			}
			if(json.has("lKey")) {
				lookupKey = json.getString("lKey");
			}
			if(json.has("subtype"))
				subtype = json.getString("subtype");
			batTotal = json.optInt("bat_total");
			// The null fallbacks keep these fields null when absent, unlike optString without a
			// fallback, which yields "".
			bat1Cat = json.optString("bat1_cat", null);
			excCat = json.optString("exc_cat", null);
			extra = json.optString("extra");
			owner = json.optString("owner");
			// A found peer supplies ownerGroup from peerId, ownerTitle from uuid and ownerLevel
			// from versionCode. With no match these stay null and 0.
			Peer peer = DmHelpers.findPeer(owner);
			if(peer != null) {
				this.ownerGroup = peer.peerId;
				this.ownerTitle = peer.uuid;
				this.ownerLevel = peer.versionCode;
			}
			this.ownerName = json.optString("owner_name");
			this.crew = json.optInt("crew", 0);
		} catch (JSONException e) {
		}
	}

}
