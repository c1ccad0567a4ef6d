/*
 * Protobuf-lite message with one int32 status as field 1, which AdvertisementParser fills from a
 * single advertising byte. A status of 0 equals the default, so it is neither counted nor written
 * and reads back as 0. Builders write through copyOnWrite into their own instance, leaving the
 * shared immutable DEFAULT_INSTANCE and any built message unchanged. dynamicMethod supplies
 * parsing, merging and builder creation.
 */
package card.reader.ble;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class StatusMessage extends GeneratedMessageLite<StatusMessage, StatusMessage.StatusMessageBuilder> implements StatusMessageOrBuilder {
    private static final StatusMessage DEFAULT_INSTANCE = new StatusMessage();
    private static volatile Parser<StatusMessage> PARSER;
    private int status;

    public static final class StatusMessageBuilder extends GeneratedMessageLite.Builder<StatusMessage, StatusMessageBuilder> implements StatusMessageOrBuilder {
        private StatusMessageBuilder() {
            super(StatusMessage.DEFAULT_INSTANCE);
        }

        /**
         * The parser passes a signed byte, so 0xFF arrives here as -1.
         */
        public StatusMessageBuilder setStatus(int value) {
            copyOnWrite();
            this.instance.setStatus(value);
            return this;
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private StatusMessage() {
    }

    private void setStatus(int value) {
        this.status = value;
    }

    public static StatusMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static StatusMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 marks the size as not yet computed.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.status != 0) {
            // Status 5 takes 1 tag byte plus 1 varint byte = 2. A negative status such as -1 is
            // sign-extended to a 10-byte varint, giving 11.
            size = CodedOutputStream.computeInt32Size(1, this.status);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes exactly the bytes counted in getSerializedSize.
        if (this.status != 0) {
            output.writeInt32(1, this.status);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
        switch (op) {
            case GET_PARSER:
                // Double-checked creation. volatile lets another thread see the finished parser.
                if (PARSER == null) {
                    synchronized (StatusMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<StatusMessage>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new StatusMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new StatusMessageBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                StatusMessage other = (StatusMessage) arg1;
                // Zero counts as unset when merging.
                this.status = visitor.visitInt(this.status != 0, this.status, other.status != 0, other.status);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 8 is field 1 with varint wire type, and tag 0 ends the input.
                            if (tag == 8) {
                                this.status = input.readInt32();
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Errors are wrapped as unchecked exceptions that carry the partial
                        // message.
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
     * Returns the parser that the GET_PARSER case creates lazily.
     */
    public static Parser<StatusMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
