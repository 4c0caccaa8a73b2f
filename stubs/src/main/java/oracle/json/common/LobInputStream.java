/* Stand-in for outside code that can't be had here: a request body stream cut at its declared length. */
package oracle.json.common;

import java.io.IOException;
import java.io.InputStream;

public class LobInputStream extends InputStream {

    private final InputStream in;
    private int remaining;
    private MetricsCollector metrics = null;

    /** An empty body. */
    public LobInputStream() {
        this(null, 0);
    }

    public LobInputStream(InputStream in, int length) {
        this.in = in;
        this.remaining = length;
    }

    public void setMetrics(MetricsCollector metrics) {
        this.metrics = metrics;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xFF);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if ((in == null) || (remaining <= 0))
            return -1;
        int n = in.read(b, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
            if (metrics != null)
                metrics.recordStreamRead(n);
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        if (in != null)
            in.close();
    }
}
