package oracle.json.rest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.json.util.JsonByteArray;

/**
 * The result of a handler: a status, and either a message (errors) or content with its type,
 * plus the headers to send.
 */
public class RestResponse {

    /**
     * A response is 200 unless a constructor says otherwise.
     */
    private int status = 200;
    private String message = null;
    private String contentType = null;
    private InputStream content = null;
    /** Length of byte-backed content; -1 for a stream given by the handler. */
    private int contentLength = 0;
    private String etag = null;
    private String lastModified = null;
    private String redirectLocation = null;
    /**
     * Keeps headers in the order they are set. Setting a name again replaces its value but keeps
     * its first position.
     */
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public RestResponse() {
    }

    public RestResponse(int status) {
        this.status = status;
    }

    public RestResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public RestResponse(int status, String message, String contentType) {
        this.status = status;
        this.message = message;
        this.contentType = contentType;
    }

    public RestResponse(InputStream content, String contentType) {
        this(content, contentType, 200);
    }

    public RestResponse(InputStream content, String contentType, int status) {
        this.status = status;
        this.content = content;
        this.contentType = contentType;
        // A handler's stream has a length known only at its end, so it is marked -1. A null stream
        // counts as no content, length 0.
        this.contentLength = (content == null) ? 0 : -1;
    }

    public RestResponse(String body, String contentType) {
        this.contentType = contentType;
        // A null body leaves the content null and the length 0. With -1, setBytes takes the whole
        // array.
        if (body != null)
            setBytes(body.getBytes(StandardCharsets.UTF_8), -1);
    }

    public RestResponse(JsonByteArray body, String contentType) {
        this.contentType = contentType;
        // The array may be longer than its used part. Only getLength() bytes are sent, e.g. 10 of
        // a 16-byte buffer.
        if (body != null)
            setBytes(body.getArray(), body.getLength());
    }

    private void setBytes(byte[] data, int len) {
        // A negative len means the whole array, e.g. 12 bytes gives a length of 12.
        contentLength = (len < 0) ? data.length : len;
        content = new ByteArrayInputStream(data, 0, contentLength);
    }

    /** An error message as JSON text: the status, its title, the text and the exception, if any. */
    public static String formatMessage(int code, int msgKey, String text, Exception ex) {
        // With no facility, errorCode is the bare number, e.g. "2005".
        return format(code, msgKey, null, text, (ex == null) ? null : ex.toString(), null);
    }

    /** advice (may be null) says more, e.g. the statement that failed. */
    public static String formatMessage(int code, int msgKey, String facility, String text,
                                       String advice) {
        return format(code, msgKey, facility, text, null, advice);
    }

    /** The exception is shown only when extensions are enabled. */
    public static String formatMessage(int code, int msgKey, String facility, String text,
                                       Exception ex, boolean extensionsEnabled) {
        // The cause is left out unless extensions are on, even when ex is given.
        return format(code, msgKey, facility, text,
                      ((ex == null) || !extensionsEnabled) ? null : ex.toString(), null);
    }

    private static String format(int code, int msgKey, String facility, String text,
                                 String cause, String advice) {
        JsonObjectBuilder ob = Json.createObjectBuilder()
            .add("type", ProtocolConstants.codeToUri(code))
            .add("status", code)
            .add("title", ProtocolConstants.getStatusString(code))
            .add("errorCode", (facility == null) ? Integer.toString(msgKey) : facility + "-" + msgKey);
        // Optional members are left out rather than written as null.
        if (text != null)
            ob.add("detail", text);
        if (cause != null)
            ob.add("cause", cause);
        if (advice != null)
            ob.add("advice", advice);
        return ob.build().toString();
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public Iterable<Map.Entry<String, String>> getHeaders() {
        return headers.entrySet();
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getLastModified() {
        return lastModified;
    }

    public boolean isSuccess() {
        // Only 2xx counts, so 304 and redirects are not success.
        return (status >= 200) && (status < 300);
    }

    /** Null unless the response redirects. */
    public String getRedirectLocation() {
        return redirectLocation;
    }

    public int getStatusCode() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getContent() {
        return content;
    }

    /** 0 when there is no content; -1 for a stream whose length is known only at its end. */
    public int getContentLength() {
        // A stream of bytes in memory knows how many it holds.
        if ((contentLength < 0) && (content instanceof ByteArrayInputStream))
            return ((ByteArrayInputStream) content).available();
        // A ByteArrayInputStream handed in as a stream reports its unread count above, so ask for
        // the length before the content is read.
        return contentLength;
    }

    /** True when an etag or a last-modified time is set. */
    public boolean isCached() {
        // Either validator on its own is enough.
        return (etag != null) || (lastModified != null);
    }
}
