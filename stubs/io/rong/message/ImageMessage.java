// Stands in for the IM client library's ImageMessage; plain data for the in-memory replacement.
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri uri;

    public ImageMessage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() { return uri; }

    @Override
    public String getObjectName() { return "RC:ImgMsg"; }
}
