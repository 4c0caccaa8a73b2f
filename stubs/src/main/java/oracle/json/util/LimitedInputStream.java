/* Stand-in for outside code that can't be had here: a bounded input stream; made with no arguments it is empty. */
package oracle.json.util;

import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    public LimitedInputStream() {
    }

    @Override
    public int read() {
        return -1;
    }
}
