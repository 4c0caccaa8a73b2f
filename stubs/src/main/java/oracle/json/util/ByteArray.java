/* Stand-in for outside code that can't be had here: a growable byte buffer. */
package oracle.json.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ByteArray {

    protected byte[] buf;
    protected int len = 0;

    public ByteArray() {
        this(256);
    }

    public ByteArray(int capacity) {
        buf = new byte[Math.max(capacity, 16)];
    }

    /** Reads the stream to its end. */
    public static ByteArray loadStream(InputStream in) throws IOException {
        ByteArray arr = new ByteArray(4096);
        arr.append(in);
        return arr;
    }

    /** The backing array, valid from 0 to getLength(). */
    public byte[] getArray() {
        return buf;
    }

    public int getLength() {
        return len;
    }

    /** A copy of the bytes held. */
    public byte[] toArray() {
        return Arrays.copyOf(buf, len);
    }

    public void reset() {
        len = 0;
    }

    public void append(byte[] data) {
        append(data, 0, data.length);
    }

    public void append(byte[] data, int off, int n) {
        ensure(n);
        System.arraycopy(data, off, buf, len, n);
        len += n;
    }

    public void append(byte b) {
        ensure(1);
        buf[len++] = b;
    }

    /** Appends all that the stream gives, until read returns -1. */
    public void append(InputStream in) throws IOException {
        while (true) {
            ensure(1024);
            int n = in.read(buf, len, buf.length - len);
            if (n < 0)
                break;
            len += n;
        }
    }

    private void ensure(int more) {
        if (len + more > buf.length)
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + more));
    }
}
