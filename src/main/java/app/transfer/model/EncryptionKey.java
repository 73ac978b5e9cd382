/*
 * Holds two key strings and a salt, either passed in directly or parsed from a JSON object.
 */
package app.transfer.model;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptionKey {
	public String primaryKey;
	public String secondaryKey;
	public byte[] salt;

	public EncryptionKey(String pk, String sk, byte[] slt) {
		primaryKey = pk;
		secondaryKey = sk;
		salt = slt;
	}

	public EncryptionKey(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			primaryKey = obj.getString("key1");
			secondaryKey = obj.getString("key2");
			// The salt is Base64 without line wrapping. If key1, key2 or salt is missing, parsing
			// stops silently, leaving that field and any later ones null.
			salt = Base64.decode(obj.getString("salt"), Base64.NO_WRAP);
		} catch (JSONException e) {
		}
	}
}
