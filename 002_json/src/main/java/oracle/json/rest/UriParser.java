package oracle.json.rest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Splits the command path of a request into account, service, collection, key and extra steps.
 */
public class UriParser {

    private final boolean expectServiceSteps;

    private boolean trailingSlash = false;
    private String account = null;
    private String serviceName = null;
    private String serviceVersion = null;
    private String collectionName = null;
    private String documentKey = null;
    private String[] extraSteps = null;

    /** expectServiceSteps: the path has service name and version steps after the account. */
    public UriParser(boolean expectServiceSteps) {
        this.expectServiceSteps = expectServiceSteps;
    }

    /**
     * Reads /{account}[/{service}/{version}]/{collection}/{key}/{extra...}, any step may be
     * missing from the end, and a trailing "/" is noted. path may be null.
     * foundContext: the path comes undecoded from the request URI, so each step is
     * percent-decoded here (as UTF-8); otherwise the container has decoded it already.
     * A hosted call hands the path in the same form.
     *
     * @throws CharacterCodingException for a bad %-escape or bytes that are not UTF-8
     */
    public void parse(String path, boolean foundContext, boolean hostedCall)
        throws CharacterCodingException {
        // Every getter then returns null and hasTrailingSlash() false.
        if ((path == null) || path.isEmpty())
            return;
        String rest = path.startsWith("/") ? path.substring(1) : path;
        // Only one trailing "/" is removed. "demo//" becomes "demo/" and then splits into ["demo",
        // ""].
        trailingSlash = rest.endsWith("/");
        if (trailingSlash)
            rest = rest.substring(0, rest.length() - 1);
        // A path of just "/" sets nothing beyond the trailing-slash flag.
        if (rest.isEmpty())
            return;

        // A limit of -1 keeps empty steps, e.g. "a//b" gives ["a", "", "b"], so later steps do not
        // shift left.
        String[] steps = rest.split("/", -1);
        int n = 0;
        account = step(steps, n++, foundContext);
        if (expectServiceSteps) {
            serviceName = step(steps, n++, foundContext);
            serviceVersion = step(steps, n++, foundContext);
        }
        collectionName = step(steps, n++, foundContext);
        documentKey = step(steps, n++, foundContext);
        // extraSteps is set only when steps follow the key; otherwise it stays null.
        if (steps.length > n) {
            extraSteps = new String[steps.length - n];
            for (int i = 0; i < extraSteps.length; ++i)
                extraSteps[i] = step(steps, n + i, foundContext);
        }
    }

    private static String step(String[] steps, int n, boolean decode)
        throws CharacterCodingException {
        // A step missing from the end comes back as null.
        if (n >= steps.length)
            return null;
        return decode ? decode(steps[n]) : steps[n];
    }

    private static String decode(String step) throws CharacterCodingException {
        // A step without escapes is returned as it is.
        if (step.indexOf('%') < 0)
            return step;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(step.length());
        for (int i = 0; i < step.length(); ++i) {
            char c = step.charAt(i);
            if (c != '%') {
                // Copies the run of literal characters up to the next "%" as UTF-8, so non-ASCII
                // text can mix with escapes.
                int next = step.indexOf('%', i);
                byte[] b = step.substring(i, (next < 0) ? step.length() : next)
                    .getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
                i = ((next < 0) ? step.length() : next) - 1;
                continue;
            }
            // A "%" needs two more characters. "%4" at the end gives -1.
            int hi = (i + 2 < step.length()) ? Character.digit(step.charAt(i + 1), 16) : -1;
            int lo = (hi >= 0) ? Character.digit(step.charAt(i + 2), 16) : -1;
            // lo is also -1 when hi was invalid, so this one test covers both digits.
            if (lo < 0)
                throw new CharacterCodingException();
            // "%2F" gives '/' inside a single step, because the path is split before decoding.
            bytes.write((hi << 4) | lo);
            i += 2;
        }
        // A fresh decoder reports malformed input instead of replacing it, so bad bytes such as
        // "%C3%28" throw.
        return StandardCharsets.UTF_8.newDecoder()
            .decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
    }

    public boolean hasTrailingSlash() {
        return trailingSlash;
    }

    public String getAccount() {
        return account;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    /** Null when there are none. */
    public String[] getExtraSteps() {
        return extraSteps;
    }
}
