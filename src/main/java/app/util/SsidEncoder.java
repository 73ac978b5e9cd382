/*
 * Encodes and decodes network names that carry a device name together with numeric fields packed
 * into a 64-character alphabet and protected by a one-character checksum. parseSsid first calls
 * parseHeader, which classifies the string as a type 1 group name, a prefixed type 2 name, a
 * checked DIRECT- name kept in raw, or a legacy AndroidShare or unchecked DIRECT- name. parseSsid
 * then fills name, code, extra, hexId and groupOwner according to that class. The build methods
 * run the other way: they trim the name to a byte budget, either as " - name" text or as Base64,
 * add the packed fields, and insert the checksum at the front. A per-device tag is created once,
 * saved in LocalAddressStore preferences under "ssid_tag", and reused on every later build.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.text.StringUtils2;
import app.transfer.SdkCore;
import app.transfer.SendOptions;

import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsidEncoder {
    /**
     * parseHeader matches a name's first character against these case-insensitively, and the
     * matching index i selects prefixValues[i] as the group.
     */
    public static final String[] prefixes = new String[] {"", "", "", "", "", "", "", "", "", "", ""};
    public static final int[] prefixValues = new int[] {};
    /**
     * Sixty-four symbols, so each character carries exactly 6 bits and a symbol's index is its
     * value.
     */
    public static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-".toCharArray();
    /**
     * Inverse of alphabet, indexed by character code; characters outside alphabet read as 0, and
     * codes of 128 or more throw, which the parse paths catch.
     */
    public static byte[] decodeTable = new byte[128];
    public static final Pattern printerModelPattern;
    public static final Pattern androidSharePattern;

    static {
        for (int i = 0; i < alphabet.length; i++) {
            decodeTable[alphabet[i]] = (byte) i;
        }

        // Matched by parseDirectFallback so that printer Wi-Fi Direct names are not treated as
        // peers.
        printerModelPattern = Pattern.compile(".*(?i:officejet|laserjet|deskjet|pagewide).*");
        // Used with find(), so AndroidShare_ followed by digits matches anywhere in the name.
        androidSharePattern = Pattern.compile("(?i:AndroidShare)_[0-9]+");
    }

    public static char encodeChar(int val) {
        // Only the low 6 bits count, so 65 encodes as alphabet[1], 'B'.
        return alphabet[(val) & 0x3f];
    }

    // Appends nBytes characters, each carrying 6 bits of val, lowest bits first.
    public static void appendBits(int val, int nBytes, StringBuffer buf) {
        // Example: val 0x1FF with nBytes 4 appends the symbols for 63, 7, 0 and 0, giving "-HAA".
        for (int i = 0; i < nBytes; i++) {
            buf.append(alphabet[(val >> (i * 6)) & 0x3f]);
        }
    }

    /**
     * Sums the bytes of the default-charset encoding into a wrapping byte and keeps the low 6
     * bits. For "AB", 65 + 66 = 131 wraps to -125, and -125 & 0x3f = 3, giving 'D'.
     */
    public static char checksum(String data) {
        byte checksum = 0;

        for (byte b : data.getBytes()) {
            checksum += b;
        }

        return encodeChar(((int) checksum) & 0x3f);
    }

    /**
     * Returns a value from 0 to 255 that stays the same across calls, because every call masks the
     * same stored seed.
     */
    public static int getSsidTag() {
        LocalAddressStore statics = LocalAddressStore.getInstance();
        int tag;

        String sTag = statics.prefs.getString("ssid_tag", null);

        if (TextUtils.isEmpty(sTag)) {
            String macStr = WifiUtils.getMacAddress();
            int seed = 0;
            boolean hashed = false;

            if (!TextUtils.isEmpty(macStr)) {
                try {
                    // The first digest byte of the MAC string, from -128 to 127, so the same MAC
                    // always yields the same seed.
                    seed = MessageDigest.getInstance("").digest(macStr.getBytes())[0];
                    hashed = true;
                } catch (Exception e) {}
            }

            if (!hashed) {
                // Without a MAC or a digest, the seed is random and is then fixed by being stored.
                seed = new Random(System.currentTimeMillis()).nextInt();
            }

            SharedPreferences.Editor editor = statics.prefs.edit();
            // The unmasked seed is stored; for example, a seed of -3 is saved as "-3" and returned
            // as 253.
            editor.putString("ssid_tag", "" + seed);
            editor.apply();
            return seed & 0xff;
        } else {
            try {
                Integer parseInt = Integer.valueOf(sTag);
                // Same masking as on first creation, so "-3" again gives 253.
                tag = parseInt & 0xff;
            } catch (Exception e) {
                // An unparsable stored value yields tag 0.
                tag = 0;
            }

            return tag;
        }
    }

    /**
     * Returns null when parseHeader rejects the name, or when decoding the packed characters
     * fails.
     */
    public static ParsedSsid parseSsid(String ssid) {
        ParsedSsid parsed = parseHeader(ssid);
        if (parsed == null) {
            return null;
        } else if (parsed.type == 1) {
            // Strips the surrounding quotes from a quoted name before reading fixed offsets.
            if (ssid.startsWith("\"")) {
                ssid = StringUtils2.cut(ssid, 1, 1);
            }

            String s;

            // These prefixes select how the text after the five-character header is read: decoded
            // from Base64, taken as the whole name, or taken after an optional " - " separator.
            if ("".equals(parsed.prefix) || "".equals(parsed.prefix)) {
                s = ssid.substring(5);
                parsed.name = s;
                s = new String(Base64Codec.decode(s.toCharArray()));
            } else if (!"".equals(parsed.prefix) && !"".equals(parsed.prefix)) {
                s = ssid;
            } else {
                s = ssid.substring(5);
                if (s.startsWith(" - ") && s.length() > 3) {
                    s = s.substring(3);
                }
            }

            if (!"".equals(parsed.prefix) && !"".equals(parsed.prefix)) {
                // For these prefixes, characters 1–2 are a hex code and 3–4 are the id; for
                // example, "X1A2B..." gives code 26 and hexId "2B". Otherwise all four characters
                // become hexId and code is -1.
                parsed.hexId = ssid.substring(3, 5);
                parsed.code = Integer.parseInt(ssid.substring(1, 3), 16);
            } else {
                parsed.hexId = ssid.substring(1, 5);
                parsed.code = -1;
            }

            // A leading three-character marker selects group 1, 2 or 3 and whether the sender is
            // the group owner; unmarked text is taken whole as the name with group 0.
            if (s.startsWith("")) {
                parsed.groupOwner = true;
                parsed.group = 1;
            } else if (s.startsWith("")) {
                parsed.groupOwner = false;
                parsed.group = 1;
            } else if (s.startsWith("")) {
                parsed.groupOwner = true;
                parsed.group = 2;
            } else if (s.startsWith("")) {
                parsed.groupOwner = false;
                parsed.group = 2;
            } else if (s.startsWith("")) {
                parsed.groupOwner = true;
                parsed.group = 3;
            } else if (s.startsWith("")) {
                parsed.groupOwner = false;
                parsed.group = 3;
            } else {
                parsed.name = s;
                parsed.group = 0;
            }

            if (parsed.group != 0) {
                // Drops the three-character marker so that only the name remains.
                parsed.name = s.substring(3);
            }

            return parsed;
        } else if (!TextUtils.isEmpty(parsed.raw)) {
            String raw = parsed.raw;

            // Legacy DIRECT names keep their text as the name and get no decoded fields.
            if (parsed.legacy) {
                parsed.name = raw;
                parsed.hexId = "FF";
                parsed.code = -1;

                return parsed;
            }

            if (!parsed.compact) {
                // The name starts after the checksum, the four code characters, the flags
                // character and `length` extra characters; with length 1, for example, it starts
                // at index 7.
                String s = raw.substring(parsed.length + 6);
                parsed.name = new String(Base64Codec.decode(s.toCharArray()));
            } else {
                String s = raw.substring(parsed.length + 6);
                if (s.startsWith(" - ") && s.length() > 3) {
                    s = s.substring(3);
                }

                parsed.name = s;
            }

            // Decode the 24-bit value held in four characters
            try {
                // Characters 1–4 hold 6 bits each, lowest first, mirroring appendBits. For "-HAA"
                // the value is 511, so code = 255 and extra = 1.
                int val = decodeTable[raw.charAt(4)] << 6 | decodeTable[raw.charAt(3)];
                val = val << 6 | decodeTable[raw.charAt(2)];
                val = val << 6 | decodeTable[raw.charAt(1)];

                parsed.code = val & 0xff;
                parsed.extra = val >> 8;
                parsed.hexId = "FF";

                if (parsed.length > 0) {
                    // The first extra character's low bit marks the group owner; encodeSsid writes
                    // 'B' (value 1) there for owners.
                    if ((decodeTable[raw.charAt(6)] & 1) == 1) {
                        parsed.groupOwner = true;
                    }
                }
            } catch (Exception e) {
                // A character code of 128 or more overflows decodeTable and discards the whole
                // result.
                parsed = null;
            }

            return parsed;
        } else if (parsed.legacy) {
            // Removes only the first case-insensitive AndroidShare, so "AndroidShare_1234" becomes
            // "_1234".
            parsed.name = ssid.replaceFirst("(?i)AndroidShare(?-i)", "");
            parsed.hexId = "FF";
            parsed.code = -1;

            return parsed;
        } else if (!TextUtils.isEmpty(parsed.prefix)) {
            char pc = parsed.prefix.charAt(0);
            // An upper-case prefix letter marks the group owner.
            if (pc >= 'A' && pc <= 'Z') {
                parsed.groupOwner = true;
            }

            if (ssid.startsWith("\"")) {
                ssid = StringUtils2.cut(ssid, 1, 1);
            }

            if (!parsed.compact) {
                // Prefix, checksum, tag, four code characters and flags take indexes 0–7, so the
                // name begins after `length` extra characters at index length + 8.
                String s = ssid.substring(parsed.length + 8);
                parsed.name = new String(Base64Codec.decode(s.toCharArray()));
            } else {
                String s = ssid.substring(parsed.length + 8);
                if (s.startsWith(" - ") && s.length() > 3) {
                    s = s.substring(3);
                }

                parsed.name = s;
            }

            // Decode the 24-bit value held in four characters
            try {
                // Characters 3–6 carry the packed value that buildSsidName wrote, lowest 6 bits
                // first.
                int val = decodeTable[ssid.charAt(6)] << 6 | decodeTable[ssid.charAt(5)];
                val = val << 6 | decodeTable[ssid.charAt(4)];
                val = val << 6 | decodeTable[ssid.charAt(3)];

                parsed.code = val & 0xff;
                parsed.extra = val >> 8;
                // The tag character's value (0–63) becomes lower-case hex padded to an even
                // length, so 5 gives "05" and 42 gives "2a".
                parsed.hexId = Integer.toHexString(decodeTable[ssid.charAt(2)]);
                if (parsed.hexId.length() % 2 != 0) {
                    parsed.hexId = "0" + parsed.hexId;
                }
            } catch (Exception e) {
                return null;
            }

            return parsed;
        }

        // Reached when the header set neither type 1, raw, legacy nor a prefix.
        return null;
    }

    public static ParsedSsid parseHeader(String ssid) {
        if (ssid == null) {
            return null;
        } else if (ssid.length() == 0) {
            return null;
        } else if (ssid.startsWith("\"") && ssid.length() > 1) {
            ssid = StringUtils2.cut(ssid, 1, 1);
        }

        if (ssid.length() < 5) {
            return null;
        }

        if (androidSharePattern.matcher(ssid).find()) {
            ParsedSsid parsed = new ParsedSsid();
            parsed.type = 2;
            parsed.group = 0;
            parsed.mode = 0;
            parsed.compact = false;
            parsed.legacy = true;
            return parsed;
        } else if (ssid.startsWith("DIRECT-")) {
            try {
                int pos1, pos2;
                // The dash after DIRECT and the next dash must be exactly three apart, as in
                // "DIRECT-xy-..."; any other spacing goes to the fallback.
                if ((pos1 = ssid.indexOf("-")) == -1
                        || (pos2 = ssid.indexOf("-", pos1 + 1)) == -1
                        || pos2 - pos1 != 3) {
                    return parseDirectFallback(ssid);
                }

                ssid = ssid.substring(pos2 + 1);

                // At least six characters are needed: the checksum, four code characters and the
                // flags character.
                if (ssid.length() < 6) {
                    return parseDirectFallback(ssid);
                }

                // The first character must equal the checksum of everything after it.
                if (checksum(ssid.substring(1)) != ssid.charAt(0)) {
                    return parseDirectFallback(ssid);
                }

                // Flag bits 0–2 give the count of extra characters, bit 5 marks a compact name,
                // and bits 3–4 give the mode. For example, flags 33 means one extra character,
                // compact, mode 0.
                int flags = decodeTable[ssid.charAt(5)];
                ParsedSsid parsed = new ParsedSsid();
                parsed.type = 2;
                parsed.group = 0;
                parsed.length = flags & 0x7;
                parsed.compact = (flags & 32) == 32;
                switch (flags & 24) {
                    case 8:
                        parsed.mode = 1;
                        break;

                    case 16:
                        parsed.mode = 2;
                        break;

                    default:
                        parsed.mode = 0;
                        break;
                }

                // The declared extra characters must fit inside the string.
                if (parsed.length + 6 > ssid.length()) {
                    return parseDirectFallback(ssid);
                }

                parsed.raw = ssid;

                return parsed;
            } catch (Exception e) {
                return parseDirectFallback(ssid);
            }
        }

        String prefix = ssid.substring(0, 1);
        if (!prefix.equalsIgnoreCase("")
                && !prefix.equalsIgnoreCase("")) {
            // Eight characters are needed: prefix, checksum, tag, four code characters and flags.
            if (ssid.length() < 8) {
                return null;
            }

            try {
                for (int i = 0; i < prefixes.length; i++) {
                    if (!prefixes[i].equalsIgnoreCase(prefix)) {
                        continue;
                    }

                    // The checksum covers everything after itself, so the prefix character is not
                    // part of it.
                    if (checksum(ssid.substring(2)) != ssid.charAt(1)) {
                        return null;
                    }

                    int flags = decodeTable[ssid.charAt(7)];
                    ParsedSsid parsed = new ParsedSsid();
                    parsed.type = 2;
                    parsed.group = prefixValues[i];
                    parsed.prefix = prefix;
                    parsed.length = flags & 0x7;
                    parsed.compact = (flags & 32) == 32;

                    if ("".equals(prefix)) {
                        parsed.mode = 1;
                    } else if ("".equals(prefix)) {
                        parsed.mode = 2;
                    } else {
                        parsed.mode = 0;
                    }

                    // The flag-declared extra characters must still fit.
                    if (parsed.length + 8 > ssid.length()) {
                        return null;
                    }

                    return parsed;
                }
            } catch (Exception e) {}
        } else {
            try {
                // For type 1, only characters 1–4 are validated here; parseSsid reads the
                // remaining fields.
                String group = ssid.substring(1, 5);

                if (!TextUtils.isEmpty(group)) {
                    Pattern p = Pattern.compile("");

                    if (p.matcher(group).matches()) {
                        ParsedSsid parsed = new ParsedSsid();
                        parsed.type = 1;
                        parsed.prefix = prefix;

                        return parsed;
                    }
                }
            } catch (Exception e) {}
        }

        return null;
    }

    /**
     * Returns a legacy result whose raw text follows "DIRECT-" and two characters, with one
     * leading dash dropped; for example, "DIRECT-ab-Phone" gives "Phone". Printer names return
     * null.
     */
    public static ParsedSsid parseDirectFallback(String ssid) {
        if (printerModelPattern.matcher(ssid).find()) {
            return null;
        }

        Pattern p = Pattern.compile("DIRECT-.{2}(.+)");
        Matcher m = p.matcher(ssid);
        ParsedSsid parsed = new ParsedSsid();
        parsed.type = 2;
        parsed.group = 0;
        parsed.mode = 0;
        parsed.compact = false;

        if (m.find()) {
            parsed.raw = m.group(1);
        } else {
            parsed.raw = ssid.replace("DIRECT-", "");
        }

        if (parsed.raw.startsWith("-")) {
            parsed.raw = parsed.raw.substring(1);
        }

        parsed.legacy = true;

        return parsed;
    }

    public static String buildCredentials(int id, String name, boolean compact) {
        // A non-zero id uses the packed layout of buildSsidName; id 0 builds a name from hex tag
        // ids.
        if (id != 0) {
            return buildSsidName(name, compact, id, "");
        } else if (name == null) {
            return null;
        } else {
            if (compact) {
                // The compact form keeps at most 24 characters, adds " - ", and then trims until
                // it fits in 27 bytes, since multibyte characters can exceed the character cap.
                if (name.length() > 24) {
                    name = name.substring(0, 24);
                }

                name = StringUtils2.concat(" - ", name);

                while (name.getBytes().length > 27) {
                    name = StringUtils2.cut(name, 1, 0);
                }
            } else {
                if (name.length() > 27) {
                    name = name.substring(0, 27);
                }

                // Shrinks the source text until its Base64 form fits 27 bytes.
                String base64 = Base64Codec.encode(name.getBytes());

                while (base64.getBytes().length > 27) {
                    name = StringUtils2.cut(name, 1, 0);
                    base64 = Base64Codec.encode(name.getBytes());
                }

                name = base64;
            }

            // Both ids start from the same stored tag, so they differ only when a host address
            // replaces hostHexId below.
            String ssidHexId = Integer.toHexString(getSsidTag()).toUpperCase();

            if (ssidHexId.length() == 1) {
                ssidHexId = StringUtils2.concat("0", ssidHexId);
            }

            String hostHexId = Integer.toHexString(getSsidTag()).toUpperCase();

            if (hostHexId.length() == 1) {
                hostHexId = StringUtils2.concat("0", hostHexId);
            }

            String marker = "";
            Context ctx = SdkCore.appContext;
            if (!NetworkUtils.isRestricted()) {
                LocalAddressStore statics = LocalAddressStore.getInstance();
                String address = statics.getHostAddress("");
                // When the host address ends in ".1", its third octet becomes the host id; for
                // example, 49 is taken from an address of the form a.b.49.1.
                if (!TextUtils.isEmpty(address)
                        && address.startsWith("")
                        && address.endsWith(".1")) {
                    marker = compact ? "" : "";
                    hostHexId = String.format("", Integer.valueOf(Integer.parseInt(address.split("\\.")[2])));
                }
            }

            return String.format("", StringUtils2.concatAll(marker, hostHexId, ssidHexId, name));
        }
    }

    public static String buildSimpleSsid(int id, String name, boolean compact) {
        return compact ? buildSsidName(name, false, id, "") : buildSsidName(name, false, id, "");
    }

    /**
     * Output layout is prefix, checksum, tag character, four packed characters, flags (32 for
     * compact, 0 for Base64), then the name, which is the layout parseSsid's prefix branch reads.
     */
    public static String buildSsidName(String name, boolean compact, int id, String prefix) {
        if (compact) {
            // A compact name keeps at most 21 characters plus " - " within 24 bytes; a Base64 name
            // starts from 18 characters and shrinks until its encoding fits 24 bytes.
            if (name.length() > 21) {
                name = name.substring(0, 21);
            }

            name = StringUtils2.concat(" - ", name);

            while (name.getBytes().length > 24) {
                name = name.substring(0, name.length() - 1);
            }
        } else {
            if (name.length() > 18) {
                name = name.substring(0, 18);
            }
            String base64 = Base64Codec.encode(name.getBytes());
            while (base64.getBytes().length > 24) {
                name = name.substring(0, name.length() - 1);
                base64 = Base64Codec.encode(name.getBytes());
            }
            name = base64;
        }

        // 255 stands in for the octet when no matching host address is found.
        int addressNo = 255;
        Context ctx = SdkCore.appContext;
        if (!NetworkUtils.isRestricted()) {
            LocalAddressStore statics = LocalAddressStore.getInstance();
            String address = statics.getHostAddress("");
            if (!TextUtils.isEmpty(address)
                    && address.startsWith("")
                    && address.endsWith(".1")) {
                addressNo = Integer.parseInt(address.split("\\.")[2]);
            }
        }
        StringBuffer buf = new StringBuffer();
        buf.append(encodeChar(getSsidTag()));
        // The id goes above the low 8 bits: id 1 with 255 packs to 0x1FF, written as "-HAA", which
        // parseSsid decodes back to code 255 and extra 1.
        appendBits((id << 8) | addressNo, 4, buf);

        if (compact) {
            buf.append(encodeChar(32));
        } else {
            buf.append(encodeChar(0));
        }

        buf.append(name);
        // The checksum is computed before the prefix is added, matching parseHeader's check of the
        // text from index 2.
        buf.insert(0, checksum(buf.toString()));

        return prefix + buf.toString();
    }

    public static String encodeSsid(String name, boolean compact, int mode, SendOptions options, int reserved, boolean groupOwner) {
        // The name budget is 16 minus reserved, and one less for a group owner's extra flag
        // character; for example, reserved 4 with an owner leaves 11.
        int avail = 16 - reserved;
        if (groupOwner) {
            --avail;
        }
        if (compact) {
            if (name.length() > avail - 3) {
                name = name.substring(0, avail - 3);
            }
            name = StringUtils2.concat(" - ", name);
            while (name.getBytes().length > avail) {
                name = StringUtils2.cut(name, 1, 0);
            }
        } else {
            if (name.length() > avail) {
                name = name.substring(0, avail);
            }
            String encoded = Base64Codec.encode(name.getBytes());
            while (encoded.getBytes().length > avail) {
                name = StringUtils2.cut(name, 1, 0);
                encoded = Base64Codec.encode(name.getBytes());
            }
            name = encoded;
        }
        int n = 255;
        Context ctx = SdkCore.appContext;
        LocalAddressStore store = LocalAddressStore.getInstance();
        String p2pAddress = store.getP2pAddress("");
        if (!TextUtils.isEmpty(p2pAddress)
                && p2pAddress.startsWith("")
                && p2pAddress.endsWith(".1")) {
            // The p2p address's third octet becomes the low 8 bits when the address ends in ".1".
            n = Integer.parseInt(p2pAddress.split("\\.")[2]);
        }
        StringBuffer stringBuffer = new StringBuffer();
        // mode sits above the octet and comes back as extra when parsed.
        appendBits(n | (mode << 8), 4, stringBuffer);
        int n2 = 0;
        // Priority 1 or 2 sets flag bit 3 or 4, which parseHeader's flags switch reads back as
        // mode 1 or 2; other priorities leave it 0.
        switch (options.priority) {
            case 1: {
                n2 = 8;
                break;
            }
            case 2: {
                n2 = 16;
                break;
            }
        }
        // For owners, the low flag bits declare one extra character, and the appended 'B' supplies
        // the owner bit that parseSsid tests.
        if (groupOwner) {
            if (compact) {
                stringBuffer.append(encodeChar(33 | n2));
            } else {
                stringBuffer.append(encodeChar(n2 | 1));
            }
            stringBuffer.append(encodeChar(1));
        } else if (compact) {
            stringBuffer.append(encodeChar(n2 | 32));
        } else {
            stringBuffer.append(encodeChar(n2 | 0));
        }
        stringBuffer.append(name);
        // Layout is checksum, four packed characters, flags, an optional owner character, then the
        // name, which is the layout parseHeader expects after the second dash of a DIRECT- name.
        stringBuffer.insert(0, checksum(stringBuffer.toString()));
        return stringBuffer.toString();
    }

    /**
     * Result of parsing: type is 1 or 2, length counts the extra characters after the flags, raw
     * holds the checked DIRECT- text, and legacy marks names without packed fields.
     */
    public static class ParsedSsid {
        public int type;
        public int group;
        public String prefix;
        public int code;
        public int extra;
        public int length;
        public int mode;
        public boolean groupOwner;
        public String raw;
        public String name;
        public boolean compact;
        public String hexId;
        public boolean legacy;
    }
}
