/* Stand-in for outside code that can't be had here: the parser of a multipart/form-data body. */
package oracle.json.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.json.util.ByteArray;
import oracle.json.util.MimeTypeLookup;

public class ArgumentList {

    private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

    private final String encoding;
    private final MimeTypeLookup mimeTypes;
    private final LinkedHashMap<String, CommandArgument> parts = new LinkedHashMap<>();

    public ArgumentList(String encoding, MimeTypeLookup mimeTypes) {
        this.encoding = encoding;
        this.mimeTypes = mimeTypes;
    }

    /**
     * Reads the parts of the body; boundary is the delimiter with its leading CR/LF and "--".
     * A part with a file name keeps its bytes and type (the type looked up from the name when the
     * part gives none); any other part keeps its text as the value.
     */
    public void parseMultipart(String boundary, InputStream body) throws IOException {
        ByteArray buf = ByteArray.loadStream(body);
        byte[] data = new byte[buf.getLength() + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(buf.getArray(), 0, data, 2, buf.getLength());
        byte[] delim = boundary.getBytes(StandardCharsets.ISO_8859_1);
        Charset cs = Charset.forName((encoding == null) ? "utf-8" : encoding);

        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // "--" after a delimiter ends the body
            if ((start + 1 >= data.length) || ((data[start] == '-') && (data[start + 1] == '-')))
                break;
            int end = indexOf(data, delim, start);
            if (end < 0)
                break;
            int split = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if ((split >= 0) && (split < end)) {
                String head = new String(data, start, split - start, StandardCharsets.ISO_8859_1);
                byte[] content = Arrays.copyOfRange(data, split + 4, end);
                Matcher name = NAME.matcher(head);
                if (name.find()) {
                    Matcher file = FILE.matcher(head);
                    Matcher type = TYPE.matcher(head);
                    String ctype = type.find() ? type.group(1).trim() : null;
                    if (file.find()) {
                        if ((ctype == null) && (mimeTypes != null))
                            ctype = mimeTypes.getMimeType(file.group(1));
                        parts.put(name.group(1), new CommandArgument(null, content, ctype));
                    } else {
                        parts.put(name.group(1), new CommandArgument(new String(content, cs), null, null));
                    }
                }
            }
            pos = end;
        }
    }

    public int getCount() {
        return parts.size();
    }

    public CommandArgument findParameter(String name) {
        return parts.get(name);
    }

    /** The text value of a part, or null. */
    public String getParameter(String name) {
        CommandArgument arg = parts.get(name);
        return (arg == null) ? null : arg.getValue();
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; ++i) {
            for (int j = 0; j < pat.length; ++j)
                if (data[i + j] != pat[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
