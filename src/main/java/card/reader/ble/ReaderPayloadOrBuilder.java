/*
 * Marker type for ReaderPayload and its builder; it adds no methods.
 */
package card.reader.ble;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ReaderPayloadOrBuilder extends MessageLiteOrBuilder {
}
