/* Stand-in for outside code that can't be had here: conversions between ISO 8601 timestamps, dates and stamps. */
package oracle.json.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * A stamp is a count of microseconds since 1970-01-01T00:00:00Z. Its text form is always
 * yyyy-MM-ddTHH:mm:ss.ffffffZ (UTC, six fractional digits), so two equal times give equal strings.
 */
public class ComponentTime {

    private static final DateTimeFormatter FORMAT =
        DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);

    private static final long MICROS_PER_SECOND = 1000000L;

    private final Date date;

    /** Parses an ISO 8601 timestamp; toDate() gives null when it can't be parsed. */
    public ComponentTime(String isoTimestamp) {
        Date d = null;
        try {
            if (isoTimestamp != null)
                d = stringToDate(isoTimestamp);
        } catch (IllegalArgumentException e) {
            d = null;
        }
        date = d;
    }

    public Date toDate() {
        return date;
    }

    public static String millisToString(long millis) {
        return stampToString(millis * 1000L);
    }

    /** @throws IllegalArgumentException if the text is not an ISO 8601 date and time */
    public static Date stringToDate(String iso) {
        return new Date(Math.floorDiv(stringToStamp(iso), 1000L));
    }

    /** @throws IllegalArgumentException if the text is not an ISO 8601 date and time; without an offset it is UTC */
    public static long stringToStamp(String iso) {
        Instant t;
        try {
            TemporalAccessor ta = DateTimeFormatter.ISO_DATE_TIME.parse(iso.trim());
            if (ta.isSupported(ChronoField.OFFSET_SECONDS))
                t = Instant.from(ta);
            else
                t = LocalDateTime.from(ta).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new IllegalArgumentException("Invalid timestamp: " + iso, e);
        }
        return Math.addExact(Math.multiplyExact(t.getEpochSecond(), MICROS_PER_SECOND),
                             t.getNano() / 1000L);
    }

    /** The stamp moved to the last (up) or first (down) microsecond of its second. */
    public static long maxFractionalSeconds(long stamp, boolean up) {
        long whole = Math.floorDiv(stamp, MICROS_PER_SECOND) * MICROS_PER_SECOND;
        return up ? whole + MICROS_PER_SECOND - 1 : whole;
    }

    public static String stampToString(long stamp) {
        Instant t = Instant.ofEpochSecond(Math.floorDiv(stamp, MICROS_PER_SECOND),
                                          Math.floorMod(stamp, MICROS_PER_SECOND) * 1000L);
        return FORMAT.format(t);
    }
}
