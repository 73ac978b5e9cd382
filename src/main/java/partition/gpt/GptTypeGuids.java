/*
 * Two 16-byte partition type GUIDs; PartitionTableParser records only GPT entries whose type GUID
 * equals one of them.
 */
package partition.gpt;

public class GptTypeGuids {
    public static final byte[] typeGuidA = {-94, -96, -48, -21, -27, -71, 51, 68, -121, -64, 104, -74, -73, 38, -103, -57};
    public static final byte[] typeGuidB = {-81, 61, -58, 15, -125, -124, 114, 71, -114, 121, 61, 105, -40, 71, 125, -28};
}
