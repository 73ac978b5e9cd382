package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.le.AdvertiseData;
import android.text.TextUtils;

import app.transfer.Session;
import app.udp.XorCipher;
import app.util.WifiUtils;

import com.brivanix.sdk.api.DmNetworkInfo;

import app.text.StringUtils2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("NewApi")
public class AdvDataCodec {
    public AdvertiseData advData;
    public AdvertiseData scanResponse;
    public boolean dirty;

    public int buildAdvertiseData(Session session, int offset24, int advBudget, int scanBudget) {
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        byte[] addressBytes = session.address.getBytes();
        byte[] labelBytes;

        if (!TextUtils.isEmpty(session.label)) {
            labelBytes = session.label.getBytes();
            byte sum = 0;
            for (byte b : addressBytes) sum += b;
            XorCipher.decode(labelBytes, 0, sum);
        } else {
            labelBytes = new byte[0];
        }

        int flags = (!WifiUtils.is5GHzFrequency(session.status) && !WifiUtils.is24GHzFrequency(session.status))
                ? 24576 : 28672;
        flags &= offset24;

        if (labelBytes.length > 16) {
            dirty = true;
            return flags;
        }

        int totalBudget = advBudget + scanBudget;
        if (labelBytes.length + addressBytes.length > totalBudget) {
            dirty = true;
            return flags;
        }

        int remaining = totalBudget - (labelBytes.length + addressBytes.length);
        int needed = 0;
        if ((flags & 8192) == 8192) needed = 2;
        if ((flags & 16384) == 16384) needed += 2;
        if ((flags & 4096) == 4096) needed += 2;

        // Drop optional fields until the payload fits
        if (needed > remaining) {
            int excess = needed - remaining;
            if ((flags & 16384) == 16384) { flags &= -16385; excess -= 2; }
            if (excess > 0 && (flags & 4096) == 4096) { excess -= 2; flags &= -4097; }
            if (excess > 0 && (flags & 8192) == 8192) { flags &= -8193; }
        }

        if ((flags & 16384) == 16384) {
            String host = session.getToken();
            if (host != null && host.startsWith("192.168.")) {
                String[] parts = host.split("\\.");
                if (parts.length == 4) {
                    buffer.put(Integer.valueOf(parts[2]).byteValue());
                    buffer.put(Integer.valueOf(parts[3]).byteValue());
                } else {
                    buffer.put((byte) 0);
                    buffer.put((byte) 0);
                }
            } else {
                buffer.put((byte) 0);
                buffer.put((byte) 0);
            }
        }

        if ((flags & 8192) == 8192) {
            buffer.putShort((short) session.priority);
        }

        if ((flags & 4096) == 4096) {
            buffer.putShort((short) session.status);
        }

        buffer.put(labelBytes);
        buffer.put(addressBytes);
        ((Buffer) buffer).flip();

        // Split the payload between the advertisement and the scan response
        int splitPoint = advBudget * buffer.remaining() / totalBudget;
        byte[] part1 = new byte[splitPoint];
        buffer.get(part1);

        int manufacturerId = buffer.getShort() & 0xFFFF;
        byte[] part2 = new byte[buffer.remaining()];
        buffer.get(part2);

        int markers;
        if (labelBytes.length > 0) {
            markers = (labelBytes.length - 1) | 0x700;
        } else {
            markers = 0x800;
        }

        if (session.getMode() == 2) {
            markers |= 0x20;
        } else if (session.getMode() == 1) {
            markers |= 0x10;
        }

        if ((flags & 16384) == 16384) {
            markers |= 0x4000;
        } else {
            markers |= 0x80;
        }

        if ((flags & 8192) == 8192) {
            markers |= 0x2000;
        } else {
            markers |= 0x40;
        }

        if ((flags & 4096) == 4096) {
            markers |= 0x1000;
        }

        AdvertiseData.Builder advBuilder = new AdvertiseData.Builder();
        advBuilder.addManufacturerData(markers, part1);
        advBuilder.setIncludeDeviceName(false);
        advBuilder.setIncludeTxPowerLevel(false);
        advData = advBuilder.build();

        AdvertiseData.Builder scanBuilder = new AdvertiseData.Builder();
        scanBuilder.addManufacturerData(manufacturerId, part2);
        scanBuilder.setIncludeDeviceName(false);
        scanBuilder.setIncludeTxPowerLevel(false);
        scanResponse = scanBuilder.build();

        dirty = false;
        return flags;
    }

    public static DmNetworkInfo parseNetworkInfo(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer buffer2 = ByteBuffer.allocate(Math.max(128, data.length));
        buffer2.order(ByteOrder.LITTLE_ENDIAN);

        boolean found = false;
        boolean hasHost = false;
        int labelLength = 0;
        boolean hasPort = false;
        boolean hasStatus = false;
        int mode = 0;
        int status = -1;

        while (buffer.remaining() > 2) {
            int length = buffer.get();
            if (length == 0) break;

            byte type = buffer.get();
            length--;
            if (length > buffer.remaining()) break;
            int skip = (byte) length;

            if (type == -1 && length >= 2) {
                short s = buffer.getShort();
                skip -= 2;
                skip = (byte) skip;

                if (skip >= 0) {
                    if (!found) {
                        int kind = s & 0xf00;
                        if (kind == 0x700 || kind == 0x800) {
                            hasHost = (s & 0x4000) == 0x4000;
                            hasStatus = (s & 0x1000) == 0x1000;
                            hasPort = (s & 0x2000) == 0x2000;

                            // Each field bit must be paired with its inverted marker bit
                            if (((s & 0x80) == 0x80) != hasHost && ((s & 0x40) == 0x40) != hasPort) {
                                if (skip > 0) {
                                    byte[] tmp = new byte[skip];
                                    buffer.get(tmp, 0, skip);
                                    buffer2.put(tmp);
                                    skip = 0;
                                }

                                labelLength = kind == 0x800 ? 0 : (s & 0xf) + 1;

                                int modeBits = s & 0x30;
                                if (modeBits == 16) {
                                    mode = 1;
                                } else if (modeBits == 32) {
                                    mode = 2;
                                }
                                found = true;
                            }
                        }
                    } else {
                        buffer2.putShort(s);
                        if (skip > 0) {
                            byte[] tmp = new byte[skip];
                            buffer.get(tmp, 0, skip);
                            buffer2.put(tmp);
                            skip = 0;
                        }
                    }
                }
            }

            if (skip > 0) {
                ((Buffer) buffer).position(buffer.position() + skip);
            }
        }

        String label = null;
        if (found) {
            ((Buffer) buffer2).flip();
            int needed = hasHost ? labelLength + 2 : labelLength;
            if (hasPort) {
                needed += 2;
            }
            if ((hasStatus ? needed + 2 : needed) < buffer2.remaining()) {
                String host = null;
                if (hasHost) {
                    byte third = buffer2.get();
                    byte fourth = buffer2.get();
                    if (third != 0 && fourth != 0) {
                        host = StringUtils2.prefixBuilder("192.168.").append(third & 0xff).append(".").append(fourth & 0xff).toString();
                    }
                }
                int port = hasPort ? buffer2.getShort() & 0xffff : 0;
                if (hasStatus) {
                    status = buffer2.getShort() & 0xffff;
                }
                byte[] labelBytes = new byte[labelLength];
                if (labelLength != 0) {
                    buffer2.get(labelBytes, 0, labelLength);
                }
                byte[] nameBytes = new byte[buffer2.remaining()];
                String name;
                if (buffer2.remaining() > 0) {
                    buffer2.get(nameBytes, 0, buffer2.remaining());
                    name = new String(nameBytes);
                } else {
                    name = null;
                }

                byte key = 0;
                for (byte b : nameBytes) key = (byte) (key + b);

                if (labelLength > 0) {
                    XorCipher.encode(labelBytes, key);
                    label = new String(labelBytes);
                }

                DmNetworkInfo dmNetworkInfo = new DmNetworkInfo(name, !TextUtils.isEmpty(label), host, port);
                dmNetworkInfo.linkMode = mode;
                dmNetworkInfo.viaBle = true;
                dmNetworkInfo.passphrase = label;
                dmNetworkInfo.status = status;
                return dmNetworkInfo;
            }
        }
        return null;
    }
}
