// Stands in for the IM client library's VoiceMessage; plain data for the in-memory replacement.
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private final Uri uri;
    private final int duration;

    /** @param duration length in seconds */
    public VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public Uri getUri() { return uri; }
    public int getDuration() { return duration; }

    @Override
    public String getObjectName() { return "RC:VcMsg"; }
}
