/*
 * One transfer entry, built either from a parsed ItemInfo or blank with a time-based key. It
 * carries source, destination, progress listener and owner details. The ItemInfo constructor also
 * fills gaps, deriving a title from the URL and a sender id from the URL host.
 */
package app.transfer.model;

import android.net.Uri;

import com.brivanix.transfer.utils.DmHelpers;

import java.net.URL;

public class TransferItem {
	public int attempts = 0;
	public String taskKey;
	public long size;
	public String category;
	public String path;
	public String localPath;
	public String subtype;
	public String url;
	public String fromDevId;
	public EncryptionKey cipherKey;
	public boolean finished;
	public int status;
	public String title;
	public String pkgKey;
	public String thumbUrl;
	public ProgressListener listener;
	public int batTotal;
	public String bat1Cat;
	public String excCat;
	public String ownerGroup;
	public String ownerName; // Owner name
	public String ownerRank;
	public String note;
	public String ownerTag;
	public int ownerSubRank;
	public int crew;
	public int cloud;
	public String logKey;
	public boolean priority;
	public String userId;
	public String ownerUid;
	public int ownerVersion;
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("localPath:");
		buffer.append(localPath);
		buffer.append("url:");
		buffer.append(url);
		buffer.append("fromDevId:");
		buffer.append(fromDevId);
		return buffer.toString();
	}
	
	public interface ProgressListener {
		
		void onProgress(long transferred, Uri usbUri);		
		
	}
	
	public TransferItem(ItemInfo info) {
		size = info.size;
		category = info.category;
		path = info.path;
		subtype = info.subtype;
		url = info.url;
		thumbUrl = info.thumbUrl;
		title = info.title;
		pkgKey = info.pkgKey;
		// The lookup key becomes the task key, so items parsed without lKey have a null taskKey.
		taskKey = info.lookupKey;
		batTotal = info.batTotal;
		bat1Cat = info.bat1Cat;
		excCat = info.excCat;
		// title is null only when the JSON had no title; it is then derived from the url by
		// DmHelpers.getFileNameFromUrl.
		if(title == null)
			title = DmHelpers.getFileNameFromUrl(url);
		fromDevId = info.owner;
		// ItemInfo reads owner with optString, so an absent owner arrives as "" and takes this
		// branch. A malformed url leaves fromDevId as "".
		if(fromDevId == null || fromDevId.isEmpty()) {
			// fall back to the host part of the url
			String host = "";
			try {
				host = new URL(url).getHost();
			} catch (Exception e) {
			}
			fromDevId = host;
		}
		ownerGroup = info.ownerGroup;
		// Owner fields are renamed on the way in: ownerTitle becomes ownerTag and ownerLevel
		// becomes ownerSubRank.
		ownerTag = info.ownerTitle;
		ownerSubRank = info.ownerLevel;
		ownerName = info.ownerName;
		crew = info.crew;
	}

	public TransferItem() {
		// The key is the current time in milliseconds as a decimal string, so two items created in
		// the same millisecond share a key.
		taskKey = new StringBuilder().append(System.currentTimeMillis()).toString();
	}
}
