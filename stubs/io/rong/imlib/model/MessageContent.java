// Stands in for the IM client library's MessageContent; plain data for the in-memory replacement.
package io.rong.imlib.model;

public abstract class MessageContent {
    public abstract String getObjectName();
}
