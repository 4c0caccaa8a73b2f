/* Stand-in for outside code that can't be had here: a document of the older store API. */
package oracle.json.api;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface JsonDocument extends Closeable {

    String getKey();

    String getVersion();

    /** An ISO 8601 timestamp. */
    String getLastModified();

    String getCreatedOn();

    /** Null for JSON. */
    String getContentType();

    /** Less than zero when unknown. */
    int getContentLength();

    byte[] getContent() throws IOException;

    InputStream getContentStream();

    long getTotalSize();

    long getFragmentOffset();
}
