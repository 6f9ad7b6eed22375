/*
 * Defines a message of two strings, key as field 1 and value as field 2, with a wire parser, a
 * serializer and a mutable Builder. Bytes reach a message through the static parser and the stream
 * constructor, which fills the fields and keeps unrecognized tags in an unknown-field set. A
 * Builder produces a message by handing its field objects to a new instance. Each string field
 * holds either a String or a UTF-8 ByteString and switches to whichever form was last asked for.
 * Serialized size and hash code are memoized once computed, so they depend on the field contents
 * not changing after construction.
 */
package app.keyvalue;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class KeyValue extends GeneratedMessageV3 implements KeyValueOrBuilder {
    /**
     * Shared empty message. newBuilder and toBuilder compare against it by identity, and
     * mergeKeyValue skips it by identity.
     */
    private static final KeyValue defaultInstance = new KeyValue();
    /**
     * Parsing delegates to the stream constructor, which returns a message even if fields are
     * missing.
     */
    private static final Parser<KeyValue> parser = new AbstractParser<KeyValue>() {
        @Override
        public KeyValue parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new KeyValue(input, extensionRegistry);
        }
    };
    /**
     * -1 means the answer is not yet known; the first isInitialized call stores 1.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds either a String or a ByteString for the same text. The accessors swap the form in
     * place, and volatile makes a swap done on one thread visible to others.
     */
    private volatile Object key;
    private volatile Object value;

    private KeyValue(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Sets both fields to "", so a field absent from the input reads as empty.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknowns = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // tag 10 is field 1 (key), tag 18 is field 2 (value); tag 0 ends the input
                int tag = input.readTag();
                if (tag != 0) {
                    // Tag 10 is field 1 shifted left three bits plus wire type 2
                    // (length-delimited), 1*8+2=10. Tag 18 is 2*8+2=18.
                    if (tag == 10) {
                        // Invalid UTF-8 raises InvalidProtocolBufferException. If the key tag
                        // repeats, the last occurrence wins.
                        this.key = input.readStringRequireUtf8();
                        continue;
                    } else if (tag == 18) {
                        this.value = input.readStringRequireUtf8();
                        continue;
                    } else if (parseUnknownField(input, unknowns, extensionRegistry, tag)) {
                        continue;
                    }
                }
                done = true;
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so Builder.mergeFrom can still merge what was
            // read.
            e.setUnfinishedMessage(this);
            throw e;
        } catch (IOException e2) {
            // Other I/O failures are wrapped so the parser only throws
            // InvalidProtocolBufferException, again carrying the partial message.
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2);
            wrapped.setUnfinishedMessage(this);
            throw wrapped;
        } finally {
            // Runs on failure too, so an unfinished message also keeps the unknown fields read
            // before the error.
            this.unknownFields = unknowns.build();
            makeExtensionsImmutable();
        }
    }

    public static Parser<KeyValue> parser() {
        return parser;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Empty strings are not written, matching the parser's "" default. Calling getKeyBytes
        // also leaves the field cached as a ByteString.
        if (!getKeyBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.key);
        }
        if (!getValueBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.value);
        }
        // Unknown fields go out after the known ones, so data this class does not read survives a
        // round trip.
        this.unknownFields.writeTo(output);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof KeyValue)) {
            return super.equals(obj);
        }
        KeyValue other = (KeyValue) obj;
        // Unknown fields take part, so equal key and value with different unknown fields compare
        // unequal.
        return getKey().equals(other.getKey()) && getValue().equals(other.getValue()) && this.unknownFields.equals(other.unknownFields);
    }

    @Override
    public Parser<KeyValue> getParserForType() {
        return parser;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return KeyValueProto.descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return KeyValueProto.fieldAccessorTable.ensureFieldAccessorsInitialized(KeyValue.class, Builder.class);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed. Example: key "ab", empty value, no unknown fields gives 1 tag
        // byte + 1 length byte + 2 data bytes = 4.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!getKeyBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, this.key);
        }
        if (!getValueBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.value);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    private KeyValue(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private KeyValue() {
        this.key = "";
        this.value = "";
    }

    public static Builder newBuilder() {
        // On the default instance, toBuilder returns a fresh empty Builder.
        return defaultInstance.toBuilder();
    }

    public static KeyValue getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        // Mixes the descriptor, each field number and each field's hash with fixed multipliers.
        // Because 0 marks "not computed", a result of 0 is recomputed on every call.
        int result = ((((((779 + getDescriptor().hashCode()) * 37 + 1) * 53 + getKey().hashCode()) * 37 + 2) * 53
                + getValue().hashCode()) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = result;
        return result;
    }

    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        // No field is required, so the first call caches true.
        this.memoizedIsInitialized = 1;
        return true;
    }

    public String getKey() {
        Object obj = this.key;
        if (obj instanceof String) {
            return (String) obj;
        }
        // Any non-String content is a ByteString, from parsing or from getKeyBytes.
        ByteString keyBytes = (ByteString) obj;
        String temp = keyBytes.toStringUtf8();
        // Caches the decoded String; getKeyBytes re-encodes it only when bytes are asked for.
        this.key = temp;
        return temp;
    }

    public ByteString getKeyBytes() {
        Object obj = this.key;
        if (obj instanceof String) {
            // Encodes once and keeps the bytes, which writeTo and getSerializedSize reuse.
            ByteString keyBytes = ByteString.copyFromUtf8((String) obj);
            this.key = keyBytes;
            return keyBytes;
        }
        return (ByteString) obj;
    }

    public String getValue() {
        Object obj = this.value;
        if (obj instanceof String) {
            return (String) obj;
        }
        // Same String-or-ByteString swap as for the key.
        ByteString valueBytes = (ByteString) obj;
        String temp = valueBytes.toStringUtf8();
        this.value = temp;
        return temp;
    }

    public ByteString getValueBytes() {
        Object obj = this.value;
        if (obj instanceof String) {
            ByteString valueBytes = ByteString.copyFromUtf8((String) obj);
            this.value = valueBytes;
            return valueBytes;
        }
        return (ByteString) obj;
    }

    @Override
    public Builder toBuilder() {
        // Any other instance is copied through mergeKeyValue. This is complete because the fresh
        // Builder already holds "" for both fields.
        return this == defaultInstance ? new Builder() : new Builder().mergeKeyValue(this);
    }

    @Override
    public KeyValue getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Keeps key and value in the same String-or-ByteString form as the message; buildPartial
     * passes these objects over as they are.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements KeyValueOrBuilder {
        private Object key;
        private Object value;

        private Builder() {
            this.key = "";
            this.value = "";
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.key = "";
            this.value = "";
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // super.clear resets the inherited state such as unknown fields; the two strings are
            // reset here.
            super.clear();
            this.key = "";
            this.value = "";
            return this;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return KeyValueProto.fieldAccessorTable.ensureFieldAccessorsInitialized(KeyValue.class, Builder.class);
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return KeyValueProto.descriptor;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite)
                throws IOException {
            KeyValue parsedMessage = null;
            try {
                // The whole input is parsed into a separate message first and then merged into
                // this Builder.
                parsedMessage = KeyValue.parser.parsePartialFrom(input, extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error, the partial message is merged by the finally block before the
                // error propagates. unwrapIOException rethrows the underlying IOException when one
                // was wrapped.
                parsedMessage = (KeyValue) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeKeyValue(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof KeyValue) {
                return mergeKeyValue((KeyValue) other);
            }
            // Messages of other types go through the superclass's descriptor-based merge.
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeKeyValue(KeyValue other) {
            if (other == KeyValue.getDefaultInstance()) {
                return this;
            }
            // Only non-empty fields overwrite. Example: a Builder with key "a" merged with a
            // message whose key is "" keeps "a".
            if (!other.getKey().isEmpty()) {
                this.key = other.key;
                onChanged();
            }
            if (!other.getValue().isEmpty()) {
                this.value = other.value;
                onChanged();
            }
            // Unknown fields from the other message are added to this Builder's own.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object fieldValue) {
            return super.setField(field, fieldValue);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object fieldValue) {
            return super.setRepeatedField(field, index, fieldValue);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object fieldValue) {
            return super.addRepeatedField(field, fieldValue);
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            super.setUnknownFields(unknownFields);
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        @Override
        public KeyValue build() {
            KeyValue result = buildPartial();
            // buildPartial always returns a new instance whose isInitialized yields true, so no
            // exception is thrown here.
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public KeyValue buildPartial() {
            // super(builder) takes over the Builder's unknown fields; the two strings are copied
            // by reference.
            KeyValue result = new KeyValue(this);
            result.key = this.key;
            result.value = this.value;
            // Tells the superclass the Builder was built, which it uses to inform any parent
            // Builder.
            onBuilt();
            return result;
        }

        @Override
        public KeyValue getDefaultInstanceForType() {
            return KeyValue.getDefaultInstance();
        }
    }

    public static Builder newBuilderFrom(KeyValue copyFrom) {
        // Starts from an empty Builder, so fields that are empty in copyFrom stay "".
        return defaultInstance.toBuilder().mergeKeyValue(copyFrom);
    }
}
