/* Stand-in for outside code that can't be had here: a stream that reads text in one charset and yields it as UTF-8. */
package oracle.json.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ReaderInputStream extends InputStream {

    private final Reader reader;
    private final char[] chars = new char[4096];
    private byte[] bytes = new byte[0];
    private int pos = 0;

    public ReaderInputStream(InputStream in, Charset cs) {
        reader = new InputStreamReader(in, cs);
    }

    @Override
    public int read() throws IOException {
        while (pos >= bytes.length) {
            int n = reader.read(chars, 0, chars.length - 1);
            if (n < 0)
                return -1;
            // A surrogate pair split at the end of the block is completed first.
            if ((n > 0) && Character.isHighSurrogate(chars[n - 1])) {
                int c = reader.read();
                if (c >= 0)
                    chars[n++] = (char) c;
            }
            bytes = new String(chars, 0, n).getBytes(StandardCharsets.UTF_8);
            pos = 0;
        }
        return bytes[pos++] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
