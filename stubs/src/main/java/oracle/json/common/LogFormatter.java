/* Stand-in for outside code that can't be had here: the formatter of log lines for a java.util.logging logger. */
package oracle.json.common;

import java.util.logging.Logger;

public class LogFormatter {

    private final Logger log;

    public LogFormatter(Logger log) {
        this.log = log;
    }

    public String info(String fmt, Object... args) {
        return format(fmt, args);
    }

    public String debug(String fmt, Object... args) {
        return format(fmt, args);
    }

    public String warn(String fmt, Object... args) {
        return format(fmt, args);
    }

    /** Replaces control characters, so a logged value can't forge log lines. */
    public static String sanitizeString(String str) {
        if (str == null)
            return null;
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            sb.append(Character.isISOControl(c) ? '_' : c);
        }
        return sb.toString();
    }

    // String arguments are sanitized before they go into the line.
    private String format(String fmt, Object[] args) {
        Object[] clean = new Object[(args == null) ? 0 : args.length];
        for (int i = 0; i < clean.length; ++i)
            clean[i] = (args[i] instanceof String) ?
                sanitizeString((String) args[i]) : args[i];
        return String.format(fmt, clean);
    }
}
