/* Stand-in for outside code that can't be had here: URI and header escaping helpers. */
package oracle.json.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UriTools {

    private static final String HEX = "0123456789ABCDEF";

    /** Percent-encodes one path step: all but letters, digits and - . _ ~ (RFC 3986 unreserved). */
    public static String encodePath(String step) {
        StringBuilder sb = new StringBuilder(step.length() + 16);
        for (byte b : step.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) ||
                ((c >= '0') && (c <= '9')) || (c == '-') || (c == '.') || (c == '_') || (c == '~'))
                sb.append(c);
            else
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
        }
        return sb.toString();
    }

    /** Percent-encodes one query argument value. */
    public static String encodeArg(String arg) {
        return URLEncoder.encode(arg, StandardCharsets.UTF_8);
    }

    /** Strips what could split a response header (CR, LF); null stays null. */
    public static String sanitizeHeader(String value) {
        return (value == null) ? null : value.replace("\r", "").replace("\n", "");
    }
}
