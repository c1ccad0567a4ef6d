/*
 * Adds no members to protobuf's MessageLiteOrBuilder and only names a distinct type.
 */
package card.reader.ble;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ReaderSettingsOrBuilder extends MessageLiteOrBuilder {
}
