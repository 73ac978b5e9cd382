/*
 * Converts between enum constant names and int codes in which each code is the constant's ordinal
 * plus one and 0 stands for null. It covers a three-value chat type, a two-value direction, a
 * six-value message type, a two-value reset kind and a flag test over codes 1 to 5. The ValueOf
 * methods delegate to the FromName parsers, and the Name methods map codes back, so
 * typeName(typeFromName("CMD")) gives "CMD". A code outside a method's range, including 0, ends in
 * a NullPointerException from `throw null`.
 */
package app.imageload;

import java.util.Objects;

/**
 * Helpers for enums that are stored as ints (ordinal + 1, 0 meaning null).
 */
public class DirectionUtils {
    public static int[] firstEnumValues;
    public static int[] secondEnumValues;
    public static int[] thirdEnumValues;
    public static int[] fourthEnumValues;
    public static int[] fifthEnumValues;
    public static int[] sixthEnumValues;
    public static int[] seventhEnumValues;
    public static int[] eighthEnumValues;
    public static int[] ninthEnumValues;
    public static int[] tenthEnumValues;
    public static int[] eleventhEnumValues;
    public static int[] twelfthEnumValues;
    public static int[] thirteenthEnumValues;
    public static int[] fourteenthEnumValues;
    public static int[] fifteenthEnumValues;
    public static int[] sixteenthEnumValues;
    public static int[] seventeenthEnumValues;
    public static int[] eighteenthEnumValues;
    public static int[] nineteenthEnumValues;
    public static int[] twentiethEnumValues;
    public static int[] twentyFirstEnumValues;
    public static int[] twentySecondEnumValues;
    public static int[] twentyThirdEnumValues;
    public static int[] twentyFourthEnumValues;
    public static int[] twentyFifthEnumValues;
    public static int[] twentySixthEnumValues;

    /**
     * Same result as chatTypeFromName, so "GroupChat" gives 2 and an unknown name throws
     * IllegalArgumentException.
     */
    public static int chatTypeValueOf(String name) {
        return chatTypeFromName(name);
    }

    public static int directValueOf(String name) {
        return directFromName(name);
    }

    public static int typeValueOf(String name) {
        return typeFromName(name);
    }

    /**
     * Both codes carry the same +1 shift, so their difference equals the difference of the
     * ordinals, e.g. compareOrdinals(4, 2) = 2; a 0 (null) on either side throws
     * NullPointerException.
     */
    public static int compareOrdinals(int value, int other) {
        if (value == 0 || other == 0) {
            throw null;
        }
        return value - other;
    }

    /**
     * Only the left code is checked for 0; a 0 on the right just compares unequal to any nonzero
     * left code.
     */
    public static boolean ordinalEquals(int value, int other) {
        if (value == 0) {
            throw null;
        }
        return value == other;
    }

    /**
     * Undoes the +1 shift, so code 3 gives ordinal 2 and code 1 gives 0.
     */
    public static int ordinalOf(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    /**
     * Code 1 maps to SERVER_RESET and code 2 to OTHER; any other code, including 0, throws.
     */
    public static String resetKindName(int value) {
        if (value == 1) {
            return "SERVER_RESET";
        }
        if (value != 2) {
            throw null;
        }
        return "OTHER";
    }

    /**
     * Inverse of chatTypeFromName: codes 1, 2 and 3 give back the names that parser accepts.
     */
    public static String chatTypeName(int value) {
        if (value == 1) {
            return "Chat";
        }
        if (value == 2) {
            return "GroupChat";
        }
        if (value != 3) {
            throw null;
        }
        return "ChatRoom";
    }

    /**
     * Inverse of directFromName: 1 is SEND, 2 is RECEIVE.
     */
    public static String directName(int value) {
        if (value == 1) {
            return "SEND";
        }
        if (value != 2) {
            throw null;
        }
        return "RECEIVE";
    }

    public static String typeName(int value) {
        if (value == 1) {
            return "TXT";
        }
        if (value == 2) {
            return "IMAGE";
        }
        if (value == 3) {
            return "CMD";
        }
        if (value == 4) {
            return "FILE";
        }
        if (value == 5) {
            return "FCM";
        }
        if (value != 6) {
            throw null;
        }
        return "UNKNOWN";
    }

    /**
     * Codes 4 and 5 return true, codes 1 to 3 return false, and every other code throws.
     */
    public static boolean isFlagged(int value) {
        if (value == 1) {
            return false;
        }
        if (value == 2) {
            return false;
        }
        if (value == 3) {
            return false;
        }
        if (value == 4) {
            return true;
        }
        if (value != 5) {
            throw null;
        }
        return true;
    }

    /**
     * Matching uses equals, so it is exact and case-sensitive; a null name fails with
     * NullPointerException "Name is null", and an unknown one with IllegalArgumentException naming
     * it, as Enum.valueOf would.
     */
    public static int chatTypeFromName(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("Chat")) {
            return 1;
        }
        if (name.equals("GroupChat")) {
            return 2;
        }
        if (!name.equals("ChatRoom")) {
            throw new IllegalArgumentException("No enum constant com.zenbezo.minishare.manager.im.msg.ImMessage.ChatType."
                    .concat(name));
        }
        return 3;
    }

    public static int directFromName(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("SEND")) {
            return 1;
        }
        if (!name.equals("RECEIVE")) {
            throw new IllegalArgumentException("No enum constant com.zenbezo.minishare.manager.im.msg.ImMessage.Direct."
                    .concat(name));
        }
        return 2;
    }

    /**
     * Codes follow the order TXT 1 through UNKNOWN 6, the same order typeName uses, so parsing and
     * naming round-trip.
     */
    public static int typeFromName(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("TXT")) {
            return 1;
        }
        if (name.equals("IMAGE")) {
            return 2;
        }
        if (name.equals("CMD")) {
            return 3;
        }
        if (name.equals("FILE")) {
            return 4;
        }
        if (name.equals("FCM")) {
            return 5;
        }
        if (!name.equals("UNKNOWN")) {
            throw new IllegalArgumentException("No enum constant com.zenbezo.minishare.manager.im.msg.ImMessage.Type."
                    .concat(name));
        }
        return 6;
    }
}
