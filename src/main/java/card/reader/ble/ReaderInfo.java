/*
 * Protobuf-lite message holding a string label as field 1 and an int32 code as field 2. Fields at
 * their defaults, the empty string and 0, are neither counted nor written, so a default instance
 * serializes to zero bytes. Builders start from the immutable shared DEFAULT_INSTANCE. Parsing,
 * merging and builder creation all go through dynamicMethod, which GeneratedMessageLite calls with
 * the operation to perform.
 */
package card.reader.ble;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ReaderInfo extends GeneratedMessageLite<ReaderInfo, ReaderInfo.ReaderInfoBuilder> implements ReaderInfoOrBuilder {
    private static final ReaderInfo DEFAULT_INSTANCE = new ReaderInfo();
    /**
     * Created lazily under a class lock with a second null check. volatile makes the finished
     * parser visible to other threads.
     */
    private static volatile Parser<ReaderInfo> PARSER;
    private int code;
    private String label = "";

    public static final class ReaderInfoBuilder extends GeneratedMessageLite.Builder<ReaderInfo, ReaderInfoBuilder> implements ReaderInfoOrBuilder {
        private ReaderInfoBuilder() {
            super(ReaderInfo.DEFAULT_INSTANCE);
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private ReaderInfo() {
    }

    public static ReaderInfoBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 means the size is not yet computed. The first result is cached, which
        // relies on the message not changing after it is built.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // For label "ab" and code 5, the label takes 1 tag byte plus 1 length byte plus 2 = 4
        // bytes, and the code takes 1 tag plus 1 varint = 2 bytes, for a total of 6.
        size = this.label.isEmpty() ? 0 : CodedOutputStream.computeStringSize(1, getLabel());
        if (this.code != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.code);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Must write the same fields, under the same conditions, that getSerializedSize counts.
        if (!this.label.isEmpty()) {
            output.writeString(1, getLabel());
        }
        if (this.code != 0) {
            output.writeInt32(2, this.code);
        }
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke op, Object arg0, Object arg1) {
        switch (op) {
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ReaderInfo.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<ReaderInfo>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new ReaderInfo();
            case IS_INITIALIZED:
                // Returns a non-null value unconditionally, with no per-field check.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new ReaderInfoBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                ReaderInfo other = (ReaderInfo) arg1;
                // A field counts as set only when it is not at its default, and the visitor
                // chooses between this value and the other.
                this.label = visitor.visitString(!this.label.isEmpty(), this.label, !other.label.isEmpty(), other.label);
                this.code = visitor.visitInt(this.code != 0, this.code, other.code != 0, other.code);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // A tag is the field number shifted left three bits plus the wire
                            // type. So 10 is field 1 length-delimited, 16 is field 2 varint, and 0
                            // marks the end of input.
                            if (tag == 10) {
                                this.label = input.readStringRequireUtf8();
                                continue;
                            } else if (tag == 16) {
                                this.code = input.readInt32();
                                continue;
                            } else if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the exception before it is
                        // wrapped in a RuntimeException.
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

    public String getLabel() {
        return this.label;
    }

    public int getCode() {
        return this.code;
    }
}
