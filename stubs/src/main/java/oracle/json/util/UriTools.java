/* Stand-in for outside code that can't be had here: URI and header escaping helpers. */
package oracle.json.util;

public class UriTools {

    /** Percent-encodes one path step. */
    public static String encodePath(String step) {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Percent-encodes one query argument value. */
    public static String encodeArg(String arg) {
        throw new UnsupportedOperationException("issue #6");
    }

    /** Strips what could split a response header (CR, LF); null stays null. */
    public static String sanitizeHeader(String value) {
        throw new UnsupportedOperationException("issue #6");
    }
}
