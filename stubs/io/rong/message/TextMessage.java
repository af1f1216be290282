// Stands in for the IM client library's TextMessage; plain data for the in-memory replacement.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    private final String content;
    private final String extra;

    public TextMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() { return content; }
    public String getExtra() { return extra; }

    @Override
    public String getObjectName() { return "RC:TxtMsg"; }
}
