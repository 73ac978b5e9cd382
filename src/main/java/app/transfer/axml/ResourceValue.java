package app.transfer.axml;

/**
 * A typed attribute value (Res_value): its data type and 32-bit data.
 */
public class ResourceValue {
    public static final int TYPE_REFERENCE = 0x01;
    public static final int TYPE_STRING = 0x03;
    public static final int TYPE_INT_DEC = 0x10;
    public static final int TYPE_INT_HEX = 0x11;
    public static final int TYPE_INT_BOOLEAN = 0x12;

    public int dataType;
    public int data;
    public String string;

    public ResourceValue(int dataType, int data, String string) {
        this.dataType = dataType;
        this.data = data;
        this.string = string;
    }

    public String toStringValue() {
        switch (dataType) {
            case TYPE_STRING:
                return string;
            case TYPE_INT_BOOLEAN:
                return data != 0 ? "true" : "false";
            case TYPE_INT_HEX:
                return "0x" + Integer.toHexString(data);
            case TYPE_REFERENCE:
                return "resourceId:0x" + Integer.toHexString(data);
            default:
                return String.valueOf(data);
        }
    }
}
