/*
 * Writes each message to bytes, checks them against the expected protobuf wire bytes, and reads
 * them back through a parser or a builder's mergeFrom, expecting an equal message. The cases cover
 * a nested message, a repeated embedded field that merges, string and varint fields, two map
 * fields and the default for an unset status.
 */
package card.reader.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;

public class MessagesTest {
    @Test
    public void statusMessageAndReaderResultReadBackWhatTheyWrite() throws Exception {
        StatusMessage status = StatusMessage.newBuilder().setStatus(5).build();
        // Field 1 as a varint gives tag byte 8 (1 shifted left by 3, wire type 0), followed by the
        // value 5.
        assertArrayEquals(new byte[]{8, 5}, status.toByteArray());
        assertEquals(status, StatusMessage.parser().parseFrom(status.toByteArray()));

        ReaderResult result = ReaderResult.newBuilder().setPayload(ReaderPayload.newBuilder()).setValid(true).build();
        // The payload, though empty, was set, so it is still written as tag 10 (field 1, wire type
        // 2) with length 0; valid true follows as tag 16 with value 1.
        assertArrayEquals(new byte[]{10, 0, 16, 1}, result.toByteArray());
        assertEquals(result, ReaderResult.newBuilder().mergeFrom(result.toByteArray()).build());
        // A repeated field 1 is merged into the payload already read.
        assertEquals(result, ReaderResult.newBuilder().mergeFrom(new byte[]{10, 0, 10, 0, 16, 1}).build());
    }

    @Test
    public void readerInfoIsReadThroughItsBuilder() throws Exception {
        // Tag 10 with length 3 carries the string ACR and tag 16 the varint 7, so writing the
        // message read back gives these same bytes.
        byte[] bytes = {10, 3, 'A', 'C', 'R', 16, 7};
        ReaderInfo info = ReaderInfo.newBuilder().mergeFrom(bytes).build();
        assertEquals("ACR", info.getLabel());
        assertEquals(7, info.getCode());
        assertArrayEquals(bytes, info.toByteArray());
    }

    @Test
    public void advertisementDataReadsBackItsNameStatusAndMaps() throws Exception {
        AdvertisementData.AdvertisementDataBuilder builder = AdvertisementData.newBuilder()
                .setName("ACR1255U-J1")
                .setStatus(StatusMessage.newBuilder().setStatus(2))
                .putManufacturerData(0x2F07, ByteString.copyFrom(new byte[]{1, 2}))
                .putManufacturerData(-1, ByteString.EMPTY)
                .putServiceData("0000180f-0000-1000-8000-00805f9b34fb", ByteString.copyFrom(new byte[]{100}));
        AdvertisementData data = builder.build();
        // A built message's maps are frozen: later puts on the builder leave it as it was.
        builder.putServiceData("other", ByteString.EMPTY);

        AdvertisementData read = AdvertisementData.newBuilder().mergeFrom(data.toByteArray()).build();
        assertEquals(data, read);
        assertEquals("ACR1255U-J1", read.getName());
        assertEquals(StatusMessage.newBuilder().setStatus(2).build(), read.getStatus());
        // The entry with key -1 and an empty value survives the round trip as its own entry, so
        // the map holds two.
        assertEquals(2, read.getManufacturerDataMap().size());
        assertEquals(ByteString.copyFrom(new byte[]{1, 2}), read.getManufacturerDataMap().get(0x2F07));
        assertEquals(1, read.getServiceDataMap().size());
        assertEquals(StatusMessage.getDefaultInstance(), AdvertisementData.newBuilder().build().getStatus());
    }
}
