/*
 * Decodes a raw Bluetooth LE advertising packet into an AdvertisementData message. The packet is a
 * run of records. Each record is a length byte that counts the type byte plus the payload, then
 * the type byte, then the payload, all read little-endian through a read-only buffer. Each record
 * type the loop recognises fills one part of the builder: status, manufacturer data, name or
 * service data. Any other type is skipped by moving the position forward. A zero length byte ends
 * the loop, a record longer than what is left throws ArrayIndexOutOfBoundsException, and running
 * out of bytes with no terminator makes get throw BufferUnderflowException.
 */
package card.reader.ble;

import com.google.protobuf.ByteString;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

class AdvertisementParser {

    static AdvertisementData parseAdvertisement(byte[] packet) {
        ByteBuffer buffer = ByteBuffer.wrap(packet).asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
        AdvertisementData.AdvertisementDataBuilder adv = AdvertisementData.newBuilder();

        // Set once a complete local name (type 9) has been read
        boolean nameParsed = false;

        while (true) {
            // Masking makes the byte unsigned, 0 to 255. The length covers the type byte too, so
            // the bytes 02 0A 05 are a type 10 record with one payload byte.
            int advertisementDataLength = buffer.get() & 0xff;  // Length of the advertisement data
            if (advertisementDataLength == 0 /* terminator */) {
                break;
            } else if (advertisementDataLength > buffer.remaining()) {
                // The check runs before the type byte is read, so a length exactly equal to the
                // remaining byte count is still accepted.
                throw new ArrayIndexOutOfBoundsException("Not enough data.");
            }

            int advertisementDataType = buffer.get() & 0xff; // First byte is the type
            // From here on the length counts only payload bytes.
            advertisementDataLength--; // Subtract a byte from length

            if (advertisementDataType == 10) {
                StatusMessage.StatusMessageBuilder state = StatusMessage.newBuilder();
                // Only the first payload byte is read as the status.
                state.setStatus(buffer.get());
                adv.setStatus(state);
                continue;
            }

            if (advertisementDataType == 255) {
                if (advertisementDataLength < 2) {
                    throw new ArrayIndexOutOfBoundsException("Not enough data for Manufacturer specific data.");
                }
                // The first two payload bytes form the id, little-endian, so the bytes 4C 00 give
                // 0x004C.
                short manufacturerId = buffer.getShort();
                advertisementDataLength -= 2;
                // A record holding only the id adds no map entry.
                if (advertisementDataLength > 0) {
                    byte[] manufacturerData = new byte[advertisementDataLength];
                    buffer.get(manufacturerData);
                    adv.putManufacturerData(manufacturerId, ByteString.copyFrom(manufacturerData));
                }
            } else if (advertisementDataType == 8 || advertisementDataType == 9) {
                // A shortened name (type 8) is stored but can be replaced by a later name record.
                // Once a complete name (type 9) is stored, later name records are skipped over.
                if (!nameParsed) {
                    byte[] name = new byte[advertisementDataLength];
                    buffer.get(name);
                    try {
                        adv.setName(new String(name, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    if (advertisementDataType == 9) {
                        nameParsed = true;
                    }
                } else {
                    ((Buffer) buffer).position(buffer.position() + advertisementDataLength);
                }
            } else if (advertisementDataType == 22 || advertisementDataType == 32 || advertisementDataType == 33) {
                long lsb;
                long msb;
                // Types 22, 32 and 33 carry a 2-, 4- or 16-byte UUID in front of the data.
                int uuidLength = advertisementDataType == 22 ? 2 : (advertisementDataType == 32 ? 4 : 16);
                if (advertisementDataLength < uuidLength) {
                    throw new ArrayIndexOutOfBoundsException("Not enough data for Service data.");
                }
                if (advertisementDataType == 22 || advertisementDataType == 32) {

                    if (advertisementDataType == 22) {
                        // Masking keeps the short unsigned. The bytes 0D 18 give 0x180D, which the
                        // format below widens into 0000180d-0000-1000-8000-00805f9b34fb on the
                        // Bluetooth base UUID.
                        msb = buffer.getShort() & 65535;
                        advertisementDataLength -= 2;
                    } else {
                        msb = buffer.getInt() & 4294967295L;
                        advertisementDataLength -= 4;
                    }
                    UUID fullUUID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", msb));
                    msb = fullUUID.getMostSignificantBits();
                    lsb = fullUUID.getLeastSignificantBits();
                } else {
                    // The 128-bit UUID is little-endian, its low half first.
                    lsb = buffer.getLong();
                    msb = buffer.getLong();
                    advertisementDataLength -= 16;
                }
                // Whatever follows the UUID is the service data, which may be empty.
                byte[] serviceData = new byte[advertisementDataLength];
                buffer.get(serviceData);
                // Keys are the UUID's lowercase string form, so the 16-bit and 128-bit forms of
                // the same UUID share a key.
                adv.putServiceData(new UUID(msb, lsb).toString(), ByteString.copyFrom(serviceData));
            } else {
                ((Buffer) buffer).position(buffer.position() + advertisementDataLength);
            }
        }
        return adv.build();
    }
}
