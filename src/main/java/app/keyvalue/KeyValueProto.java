/*
 * Builds the protobuf descriptor for a message with two string fields once, at class load,
 * together with the reflection accessor table that message code uses to reach those fields. The
 * static block builds a proto3 file description and validates it into a file descriptor that has
 * no dependencies. It then takes that file's only message type and pairs it with the accessor
 * names.
 */
package app.keyvalue;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Descriptor of {@code message KeyValue {string key = 1; string value = 2;}}, built by hand so
 * that protoc does not write a second KeyValue class.
 */
final class KeyValueProto {
    static final Descriptors.Descriptor descriptor;
    static final GeneratedMessageV3.FieldAccessorTable fieldAccessorTable;

    static {
        FileDescriptorProto file = FileDescriptorProto.newBuilder()
                .setName("app/keyvalue/key_value.proto")
                .setPackage("app.keyvalue")
                .setSyntax("proto3")
                .addMessageType(DescriptorProto.newBuilder()
                        .setName("KeyValue")
                        .addField(stringField("key", 1))
                        .addField(stringField("value", 2)))
                .build();
        try {
            // The message is taken at index 0 because the file declares exactly one type.
            descriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0])
                    .getMessageTypes().get(0);
        } catch (Descriptors.DescriptorValidationException exc) {
            // A validation failure aborts class initialization, so every later use of the class
            // fails and none sees a null descriptor.
            throw new ExceptionInInitializerError(exc);
        }
        // There is one camel-case name per field, in the order the fields were added, and this
        // order must match the field list above.
        fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(descriptor, new String[]{"Key", "Value"});
    }

    /**
     * Each field is a singular proto3 string whose JSON name is the field name unchanged.
     */
    private static FieldDescriptorProto stringField(String name, int number) {
        return FieldDescriptorProto.newBuilder()
                .setName(name)
                .setNumber(number)
                .setJsonName(name)
                .setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)
                .setType(FieldDescriptorProto.Type.TYPE_STRING)
                .build();
    }

    private KeyValueProto() {
    }
}
