/*
 * Read-side type shared by KeyValue and its Builder; it adds no methods.
 */
package app.keyvalue;

import com.google.protobuf.MessageOrBuilder;

public interface KeyValueOrBuilder extends MessageOrBuilder {
}
