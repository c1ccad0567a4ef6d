/*
 * Holds what one BLE advertisement yielded, as a protobuf-lite message that CardReaderPlugin
 * serializes for Dart and the tests decode back. Callers get an AdvertisementDataBuilder from
 * newBuilder(). Each builder setter first calls copyOnWrite, so it edits a private copy, and then
 * calls the matching private mutator on that copy. build() freezes the maps through
 * MAKE_IMMUTABLE, and after that the mutable...() helpers copy a map before any put.
 * getSerializedSize and writeTo walk the fields in the same order, and MERGE_FROM_STREAM reads
 * them back by tag, so all three must change together.
 */
package card.reader.ble;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Field 1 is name, a string; field 2 is status, a StatusMessage; field 3 is manufacturer_data, a
 * map<int32, bytes>; field 4 is service_data, a map<string, bytes>. An empty name, a null status
 * and empty maps are not written.
 */
public final class AdvertisementData extends GeneratedMessageLite<AdvertisementData, AdvertisementData.AdvertisementDataBuilder> implements AdvertisementDataOrBuilder {
    /**
     * Each map entry goes on the wire as a nested message, key as field 1 and value as field 2.
     */
    private static final MapEntryLite<Integer, ByteString> MANUFACTURER_DATA_ENTRY =
            MapEntryLite.newDefaultInstance(WireFormat.FieldType.INT32, 0, WireFormat.FieldType.BYTES, ByteString.EMPTY);
    /**
     * As with the int map, an entry read without its key or value field takes the default given
     * here.
     */
    private static final MapEntryLite<String, ByteString> SERVICE_DATA_ENTRY =
            MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.BYTES, ByteString.EMPTY);
    /**
     * Frozen by the static block below. Builders and parsing never modify it; they work on new
     * instances.
     */
    private static final AdvertisementData DEFAULT_INSTANCE = new AdvertisementData();
    /**
     * Created on the first GET_PARSER. It is volatile so the double-checked lock publishes a fully
     * built parser to other threads.
     */
    private static volatile Parser<AdvertisementData> PARSER;
    /**
     * "" doubles as unset, so writeTo and getSerializedSize skip it, and a name set to "" is never
     * written.
     */
    private String name = "";
    /**
     * null means unset; getStatus hides this from readers.
     */
    private StatusMessage status;
    /**
     * Starts as the shared empty map field, which is immutable, so the first put goes through
     * mutableManufacturerData and gets a copy.
     */
    private MapFieldLite<Integer, ByteString> manufacturerData = MapFieldLite.emptyMapField();
    private MapFieldLite<String, ByteString> serviceData = MapFieldLite.emptyMapField();

    /**
     * Every setter calls copyOnWrite first, so a message already returned by build() keeps its
     * values while the builder carries on with a copy. Each setter returns this for chaining.
     */
    public static final class AdvertisementDataBuilder extends GeneratedMessageLite.Builder<AdvertisementData, AdvertisementDataBuilder> implements AdvertisementDataOrBuilder {
        private AdvertisementDataBuilder() {
            // The builder begins on the default instance, and copyOnWrite replaces it with a
            // mutable copy before the first change.
            super(AdvertisementData.DEFAULT_INSTANCE);
        }

        public AdvertisementDataBuilder setName(String value) {
            copyOnWrite();
            this.instance.setName(value);
            return this;
        }

        public AdvertisementDataBuilder setStatus(StatusMessage.StatusMessageBuilder value) {
            copyOnWrite();
            this.instance.setStatus(value);
            return this;
        }

        /**
         * A key already present is replaced, as with any Map put; putting 0x004C twice keeps the
         * second bytes.
         */
        public AdvertisementDataBuilder putManufacturerData(int key, ByteString value) {
            copyOnWrite();
            this.instance.putManufacturerData(key, value);
            return this;
        }

        public AdvertisementDataBuilder putServiceData(String key, ByteString value) {
            copyOnWrite();
            this.instance.putServiceData(key, value);
            return this;
        }
    }

    static {
        // Freezes the default's maps through MAKE_IMMUTABLE, so nothing that starts from the
        // shared instance can put into them in place.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private AdvertisementData() {
    }

    private void setName(String value) {
        this.name = value;
    }

    /**
     * Stores the result of build() at the time of the call.
     */
    private void setStatus(StatusMessage.StatusMessageBuilder value) {
        this.status = value.build();
    }

    /**
     * A built message's maps are frozen, so the first change copies them.
     */
    private MapFieldLite<Integer, ByteString> mutableManufacturerData() {
        // isMutable is false for the shared empty map and after makeImmutable. Copying then gives
        // this message its own map and leaves the frozen one, which a built message may still
        // hold, unchanged.
        if (!this.manufacturerData.isMutable()) {
            this.manufacturerData = this.manufacturerData.mutableCopy();
        }
        return this.manufacturerData;
    }

    private MapFieldLite<String, ByteString> mutableServiceData() {
        if (!this.serviceData.isMutable()) {
            this.serviceData = this.serviceData.mutableCopy();
        }
        return this.serviceData;
    }

    private void putManufacturerData(int key, ByteString value) {
        mutableManufacturerData().put(key, value);
    }

    private void putServiceData(String key, ByteString value) {
        mutableServiceData().put(key, value);
    }

    /**
     * toBuilder on the default instance gives a builder whose first setter works on a fresh copy.
     */
    public static AdvertisementDataBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed. The cached value stays correct only because a
        // built message no longer changes.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Worked example: the name "ACR" costs 1 tag byte, 1 length byte and 3 characters, so size
        // starts at 5.
        size = this.name.isEmpty() ? 0 : CodedOutputStream.computeStringSize(1, getName());
        if (this.status != null) {
            size += CodedOutputStream.computeMessageSize(2, getStatus());
        }
        // Each entry is its own length-delimited field 3 record, so two entries cost two tags plus
        // two nested messages.
        for (Map.Entry<Integer, ByteString> entry : this.manufacturerData.entrySet()) {
            size += MANUFACTURER_DATA_ENTRY.computeMessageSize(3, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, ByteString> entry : this.serviceData.entrySet()) {
            size += SERVICE_DATA_ENTRY.computeMessageSize(4, entry.getKey(), entry.getValue());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in number order 1 to 4, matching getSerializedSize; a buffer sized from
        // that method relies on both skipping the same unset fields.
        if (!this.name.isEmpty()) {
            output.writeString(1, getName());
        }
        if (this.status != null) {
            output.writeMessage(2, getStatus());
        }
        for (Map.Entry<Integer, ByteString> entry : this.manufacturerData.entrySet()) {
            MANUFACTURER_DATA_ENTRY.serializeTo(output, 3, entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, ByteString> entry : this.serviceData.entrySet()) {
            SERVICE_DATA_ENTRY.serializeTo(output, 4, entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
        switch (op) {
            case GET_PARSER:
                // The unsynchronized read avoids the lock once the parser exists. The second read
                // under the lock stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (AdvertisementData.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<AdvertisementData>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                // copyOnWrite and the parser get their working copies here, with every field at
                // its default.
                return new AdvertisementData();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Only the maps need freezing, since name is a String and status is always an
                // already built message.
                this.manufacturerData.makeImmutable();
                this.serviceData.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new AdvertisementDataBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                AdvertisementData other = (AdvertisementData) arg1;
                // A string field has no separate has-flag, so non-emptiness stands in for it, and
                // the visitor decides from the two flags which value stays.
                this.name = visitor.visitString(!this.name.isEmpty(), this.name, !other.name.isEmpty(), other.name);
                this.status = visitor.visitMessage(this.status, other.status);
                this.manufacturerData = visitor.visitMap(this.manufacturerData, other.manufacturerData);
                this.serviceData = visitor.visitMap(this.serviceData, other.serviceData);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag gives 0 at the end of input, which drops through to done = true.
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tags 10, 18, 26 and 34 are fields 1 to 4, each length-delimited.
                            if (tag == 10) {
                                // A repeated field 1 overwrites, so the last name read wins.
                                // Invalid UTF-8 raises InvalidProtocolBufferException.
                                this.name = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 18) {
                                // A repeated field 2 is merged into the status already read.
                                StatusMessage.StatusMessageBuilder subBuilder = null;
                                if (this.status != null) {
                                    subBuilder = this.status.toBuilder();
                                }
                                this.status = input.readMessage(StatusMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.status);
                                    this.status = subBuilder.buildPartial();
                                }
                                continue;
                            } else if (tag == 26) {
                                // Each tag-26 record carries one entry, which is put into the
                                // mutable map, so a key read twice keeps its later value. Worked
                                // example: 3 * 8 + 2 = 26.
                                MANUFACTURER_DATA_ENTRY.parseInto(mutableManufacturerData(), input, extensionRegistry);
                                continue;
                            } else if (tag == 34) {
                                SERVICE_DATA_ENTRY.parseInto(mutableServiceData(), input, extensionRegistry);
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Both kinds of failure leave wrapped in a RuntimeException, with this
                        // partly filled message attached to the inner exception.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // A plain I/O error is rewrapped so both paths carry the same exception
                        // type.
                        InvalidProtocolBufferException exception = new InvalidProtocolBufferException(e.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    }
                }
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Gives "" when the field was never set.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Never returns null; an unset status reads as the default instance.
     */
    public StatusMessage getStatus() {
        if (this.status == null) {
            return StatusMessage.getDefaultInstance();
        }
        return this.status;
    }

    public Map<Integer, ByteString> getManufacturerDataMap() {
        // A read-only view of the live map, not a copy; a put through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(this.manufacturerData);
    }

    public Map<String, ByteString> getServiceDataMap() {
        return Collections.unmodifiableMap(this.serviceData);
    }
}
