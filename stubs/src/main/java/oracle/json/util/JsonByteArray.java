/* Stand-in for outside code that can't be had here: a byte buffer that JSON text is written into, as UTF-8. */
package oracle.json.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class JsonByteArray extends ByteArray {

    public JsonByteArray() {
    }

    public void appendOpenBrace()  { append((byte) '{'); }
    public void appendCloseBrace() { append((byte) '}'); }
    public void appendOpenArray()  { append((byte) '['); }
    public void appendCloseArray() { append((byte) ']'); }
    public void appendComma()      { append((byte) ','); }
    public void appendColon()      { append((byte) ':'); }

    /** Raw text; null appends nothing. */
    public void append(String text) {
        if (text != null)
            append(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A quoted, escaped JSON string; null appends null. */
    public void appendValue(String str) {
        if (str == null) {
            append("null");
            return;
        }
        StringBuilder sb = new StringBuilder(str.length() + 2);
        sb.append('"');
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            switch (c) {
            case '"':  sb.append("\\\""); break;
            case '\\': sb.append("\\\\"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            case '\b': sb.append("\\b"); break;
            case '\f': sb.append("\\f"); break;
            default:
                if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
        }
        sb.append('"');
        append(sb.toString());
    }

    /**
     * The Unicode charset of JSON bytes, told from the zero bytes among the first four
     * (RFC 4627, section 3); null when there are fewer than two bytes.
     */
    public static Charset getJsonCharset(byte[] data) {
        if ((data == null) || (data.length < 2))
            return null;
        if (data.length >= 4) {
            if ((data[0] == 0) && (data[1] == 0) && (data[2] == 0))
                return Charset.forName("UTF-32BE");
            if ((data[1] == 0) && (data[2] == 0) && (data[3] == 0))
                return Charset.forName("UTF-32LE");
        }
        if (data[0] == 0)
            return StandardCharsets.UTF_16BE;
        if (data[1] == 0)
            return StandardCharsets.UTF_16LE;
        return StandardCharsets.UTF_8;
    }
}
