/* Stand-in for outside code that can't be had here: the common keyed message templates. */
package oracle.json.common;

import java.text.MessageFormat;

public class Message {

    public static final Message EX_INVALID_CONFIG =
        new Message(1001, "Invalid configuration: {0}");
    public static final Message EX_UNKNOWN_ACCOUNT =
        new Message(1002, "Account {0} does not match the connected schema {1}");
    public static final Message EX_UNSUPPORTED_MEDIA =
        new Message(1003, "Unsupported media type {0}");
    public static final Message EX_UNKNOWN_ENCODING =
        new Message(1004, "Unknown or invalid character encoding {0}");
    public static final Message EX_BAD_HEX_VALUES =
        new Message(1005, "Invalid hexadecimal escape in {0}");
    public static final Message EX_ILLEGAL_DATE_TIME =
        new Message(1006, "Invalid date/time value {0}");

    private final int key;
    private final String text;

    protected Message(int key, String text) {
        this.key = key;
        this.text = text;
    }

    public int getKey() {
        return key;
    }

    /** The text with {0}, {1}... replaced by the arguments. */
    public String get(Object... args) {
        return MessageFormat.format(text, args);
    }
}
