/* Stand-in for outside code that can't be had here: the parser of a multipart/form-data body. */
package oracle.json.common;

import java.io.IOException;
import java.io.InputStream;

import oracle.json.util.MimeTypeLookup;

public class ArgumentList {

    private final String encoding;
    private final MimeTypeLookup mimeTypes;

    public ArgumentList(String encoding, MimeTypeLookup mimeTypes) {
        this.encoding = encoding;
        this.mimeTypes = mimeTypes;
    }

    public void parseMultipart(String boundary, InputStream body) throws IOException {
        throw new UnsupportedOperationException("issue #6");
    }

    public int getCount() {
        throw new UnsupportedOperationException("issue #6");
    }

    public CommandArgument findParameter(String name) {
        throw new UnsupportedOperationException("issue #6");
    }

    public String getParameter(String name) {
        throw new UnsupportedOperationException("issue #6");
    }
}
