/*
 * Checks AdvertisementParser.parseAdvertisement on hand-built records. Each structure is a length
 * byte counting the type byte and the data, then the type, and a length of 0 ends the record.
 */
package card.reader.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import org.junit.Test;

import java.util.Collections;

public class AdvertisementParserTest {
    /**
     * The 16-bit UUID 0x180F written into the full 128-bit form, which every service-data test
     * expects as the map key.
     */
    private static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";

    private static AdvertisementData parse(int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Narrows each int, so a test can write 0xFF instead of (byte) 0xFF.
            packet[i] = (byte) bytes[i];
        }
        return AdvertisementParser.parseAdvertisement(packet);
    }

    @Test
    public void aCompleteNameWinsOverShortenedNames() {
        // The complete name (type 9) wins even when a shortened name (type 8) follows it. With
        // only shortened names, the last one, "X", is kept.
        assertEquals("ABCD", parse(3, 8, 'A', 'B', 5, 9, 'A', 'B', 'C', 'D', 2, 8, 'X', 0).getName());
        assertEquals("X", parse(3, 8, 'A', 'B', 2, 8, 'X', 0).getName());
    }

    @Test
    public void manufacturerDataIsKeyedByTheLittleEndianCompanyId() {
        // The company id bytes 4C 00 are read low byte first, giving key 0x004C, and the two bytes
        // after them are the value.
        assertEquals(Collections.singletonMap(0x004C, ByteString.copyFrom(new byte[]{1, 2})),
                parse(5, 0xFF, 0x4C, 0x00, 1, 2, 0).getManufacturerDataMap());
        // With no bytes after the company id nothing is stored.
        assertTrue(parse(3, 0xFF, 0x4C, 0x00, 0).getManufacturerDataMap().isEmpty());
    }

    @Test
    public void serviceUuidsOfEachLengthGoOntoTheFullUuid() {
        ByteString data = ByteString.copyFrom(new byte[]{100});
        // The same UUID 0x180F appears in its 16-bit (type 0x16), 32-bit (0x20) and 128-bit (0x21)
        // forms, all little-endian, each followed by the data byte 100.
        assertEquals(Collections.singletonMap(BATTERY_SERVICE, data), parse(4, 0x16, 0x0F, 0x18, 100, 0).getServiceDataMap());
        assertEquals(Collections.singletonMap(BATTERY_SERVICE, data), parse(6, 0x20, 0x0F, 0x18, 0, 0, 100, 0).getServiceDataMap());
        assertEquals(Collections.singletonMap(BATTERY_SERVICE, data), parse(18, 0x21,
                0xFB, 0x34, 0x9B, 0x5F, 0x80, 0x00, 0x00, 0x80, 0x00, 0x10, 0x00, 0x00, 0x0F, 0x18, 0x00, 0x00, 100, 0).getServiceDataMap());
    }

    @Test
    public void theStatusByteAndUnknownTypesAreRead() {
        // The flags structure (type 0x01) is passed over, and type 10's single byte 5 becomes the
        // status.
        AdvertisementData data = parse(2, 0x01, 0x06, 2, 10, 5, 0);
        assertEquals(StatusMessage.newBuilder().setStatus(5).build(), data.getStatus());
        assertEquals("", data.getName());
    }

    @Test
    public void shortStructuresAreRefused() {
        // Length 5 promises four bytes after the type, but only two remain.
        assertEquals("Not enough data.", assertThrows(ArrayIndexOutOfBoundsException.class, () -> parse(5, 9, 'A', 0)).getMessage());
        assertEquals("Not enough data for Manufacturer specific data.",
                assertThrows(ArrayIndexOutOfBoundsException.class, () -> parse(2, 0xFF, 0x4C, 0)).getMessage());
        assertEquals("Not enough data for Service data.",
                assertThrows(ArrayIndexOutOfBoundsException.class, () -> parse(2, 0x16, 0x0F, 0)).getMessage());
    }
}
