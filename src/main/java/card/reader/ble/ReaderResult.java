/*
 * Protobuf-lite message with a nested ReaderPayload as field 1 and a bool valid as field 2.
 * Builders change their instance only through the private setters, each preceded by copyOnWrite,
 * so a message already built stays unchanged. An unset payload is held as null and is counted and
 * written only when present, while valid is written only when true. getPayload hides the null by
 * returning ReaderPayload's default instance, and stream parsing merges a payload that occurs more
 * than once.
 */
package card.reader.ble;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ReaderResult extends GeneratedMessageLite<ReaderResult, ReaderResult.ReaderResultBuilder> implements ReaderResultOrBuilder {
    private static final ReaderResult DEFAULT_INSTANCE = new ReaderResult();
    private static volatile Parser<ReaderResult> PARSER;
    private ReaderPayload payload;
    private boolean valid;

    public static final class ReaderResultBuilder extends GeneratedMessageLite.Builder<ReaderResult, ReaderResultBuilder> implements ReaderResultOrBuilder {
        private ReaderResultBuilder() {
            super(ReaderResult.DEFAULT_INSTANCE);
        }

        /**
         * Stores the message built from the given builder, not the builder itself.
         */
        public ReaderResultBuilder setPayload(ReaderPayload.ReaderPayloadBuilder value) {
            copyOnWrite();
            this.instance.setPayload(value);
            return this;
        }

        public ReaderResultBuilder setValid(boolean value) {
            copyOnWrite();
            this.instance.setValid(value);
            return this;
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ReaderResult() {
    }

    private void setPayload(ReaderPayload.ReaderPayloadBuilder value) {
        this.payload = value.build();
    }

    private void setValid(boolean value) {
        this.valid = value;
    }

    public static ReaderResultBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public int getSerializedSize() {
        // Cached after the first call. A value of -1 means not yet computed.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // A payload whose own size is 3 takes 1 tag byte plus 1 length byte plus 3 = 5 bytes.
        // valid set to true adds 1 tag plus 1 byte = 2, giving 7 in total.
        size = this.payload != null ? CodedOutputStream.computeMessageSize(1, getPayload()) : 0;
        if (this.valid) {
            size += CodedOutputStream.computeBoolSize(2, this.valid);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.payload != null) {
            output.writeMessage(1, getPayload());
        }
        // false is the default and is left out, so a reader sees the missing field as false.
        if (this.valid) {
            output.writeBool(2, this.valid);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
        switch (op) {
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ReaderResult.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<ReaderResult>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new ReaderResult();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new ReaderResultBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                ReaderResult other = (ReaderResult) arg1;
                // visitMessage combines the two payloads under the visitor's rule.
                this.payload = visitor.visitMessage(this.payload, other.payload);
                // For a bool the value itself serves as the has-value flag.
                this.valid = visitor.visitBoolean(this.valid, this.valid, other.valid, other.valid);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            ReaderPayload.ReaderPayloadBuilder subBuilder;
                            // Tag 10 is field 1 length-delimited, and tag 16 is field 2 varint.
                            if (tag == 10) {
                                // When a payload was already read, the new one is merged into a
                                // builder of the old one. Fields set in either occurrence survive,
                                // and later values win on conflict.
                                if (this.payload != null) {
                                    subBuilder = this.payload.toBuilder();
                                } else {
                                    subBuilder = null;
                                }
                                this.payload = input.readMessage(ReaderPayload.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.payload);
                                    this.payload = subBuilder.buildPartial();
                                }
                                continue;
                            } else if (tag == 16) {
                                this.valid = input.readBool();
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Errors carry the partly parsed message and leave as an unchecked
                        // RuntimeException.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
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
     * Never returns null, so callers can read payload fields without a presence check.
     */
    public ReaderPayload getPayload() {
        if (this.payload == null) {
            return ReaderPayload.getDefaultInstance();
        }
        return this.payload;
    }
}
