/*
 * An empty protobuf-lite message: its parser reads any input and keeps nothing, and it serializes
 * to nothing. Parsing it and writing it back therefore always yields the empty message. Builders
 * start from the frozen DEFAULT_INSTANCE as for any lite message, though there is nothing for them
 * to set.
 */
package card.reader.ble;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * A lite message with no fields, carried as ReaderResult's payload. It is always 0 bytes, and
 * every field read is skipped.
 */
public final class ReaderPayload extends GeneratedMessageLite<ReaderPayload, ReaderPayload.ReaderPayloadBuilder> implements ReaderPayloadOrBuilder {
    private static final ReaderPayload DEFAULT_INSTANCE = new ReaderPayload();
    /**
     * Created lazily under double-checked locking in GET_PARSER; volatile makes the finished
     * parser visible to other threads.
     */
    private static volatile Parser<ReaderPayload> PARSER;

    public static final class ReaderPayloadBuilder extends GeneratedMessageLite.Builder<ReaderPayload, ReaderPayloadBuilder> implements ReaderPayloadOrBuilder {
        private ReaderPayloadBuilder() {
            super(ReaderPayload.DEFAULT_INSTANCE);
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ReaderPayload() {
    }

    public static ReaderPayload getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ReaderPayloadBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public int getSerializedSize() {
        // With no fields there is nothing to compute, so the memoized size is never used.
        return 0;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
        switch (op) {
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ReaderPayload.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<ReaderPayload>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new ReaderPayload();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // There are no fields, so there is nothing to freeze.
                return null;
            case NEW_BUILDER:
                return new ReaderPayloadBuilder();
            case VISIT:
                // There is nothing to merge or compare, so the visitor is never called.
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 0, or a tag skipField refuses, ends parsing; every other field is
                        // skipped.
                        int tag = input.readTag();
                        // Worked example: bytes 08 05 are read as tag 8 (field 1, varint), and
                        // skipField consumes the 05. The next readTag hits the end and returns 0.
                        done = tag == 0 || !input.skipField(tag);
                    } catch (InvalidProtocolBufferException e) {
                        // Failures leave as a RuntimeException carrying the unfinished message.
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

    public static Parser<ReaderPayload> parser() {
        // Reaches GET_PARSER through getParserForType, which creates the parser on first use.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
