/*
 * Symmetric byte scrambler: each byte is XORed with a 16-byte key, and a running XOR of the clear
 * bytes is mixed into the key after every 16 bytes. decode scrambles from an offset and encode
 * unscrambles. Both work in place and return the same array.
 */
package app.udp;

public class XorCipher {
	
	public static byte[] KEY = new byte[]{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	// the key is re-mixed with the running checksum after every full key block
	public static byte[] encode (byte[] data, byte sum) {
		// A copy of KEY is mixed with the seed, so the shared table is never changed.
		byte[] key = new byte[KEY.length];
		System.arraycopy(KEY, 0, key, 0, KEY.length);
		xorBytes(key, sum);
		int index = 0;
		for(int i = 0; i < data.length; ++i) {
			data[i] = (byte) (data[i] ^ key[index++]);
			sum = (byte) (sum ^ data[i]); 
			if(index == key.length) {
				xorBytes(key, sum);
				index = 0;
			}
		}
		
		return data;
	}
	
	public static byte[] decode (byte[] data, int offset, byte sum) {
		byte[] key = new byte[KEY.length];
		System.arraycopy(KEY, 0, key, 0, KEY.length);
		xorBytes(key, sum);
		int index = 0;
		for(int i = offset; i < data.length; ++i) {
			// The sum takes the clear byte before it is scrambled, which matches encode, where it
			// is added after unscrambling.
			sum = (byte) (sum ^ data[i]); 
			data[i] = (byte) (data[i] ^ key[index++]);
			if(index == key.length) {
				xorBytes(key, sum);
				index = 0;
			}
		}
	
		return data;
	}

	public static byte[] xorBytes(byte[] key, byte sum) {
		for(int i = 0; i < key.length; ++i) {
			key[i] = (byte) (key[i] ^ sum);
		}
		
		return key;
	}
}
