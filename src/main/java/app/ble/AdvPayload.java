package app.ble;

public class AdvPayload {
    public byte[] bytes;

    public AdvPayload(byte[] bytes) {
        if (bytes != null) {
            this.bytes = bytes;
        } else {
            this.bytes = new byte[0];
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdvPayload)) {
            return false;
        }
        AdvPayload advPayload = (AdvPayload) obj;
        byte[] otherBytes = advPayload.bytes;
        byte[] ownBytes = this.bytes;
        if (otherBytes == ownBytes) {
            return true;
        }
        if (otherBytes.length != ownBytes.length) {
            return false;
        }
        int i = 0;
        while (true) {
            byte[] current = this.bytes;
            if (i >= current.length) {
                return true;
            }
            if (current[i] != advPayload.bytes[i]) {
                return false;
            }
            i++;
        }
    }

    @Override
    public int hashCode() {
        int hash = 1;
        int i = 0;
        while (true) {
            byte[] current = this.bytes;
            if (i >= current.length) {
                return hash;
            }
            hash = (hash * 31) + current[i];
            i++;
        }
    }
}
