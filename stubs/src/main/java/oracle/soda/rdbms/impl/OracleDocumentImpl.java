/* Stand-in for outside code that can't be had here: a document of the document store, held in memory. */
package oracle.soda.rdbms.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import oracle.soda.OracleDocument;

public class OracleDocumentImpl implements OracleDocument {

    private final String key;
    private final String version;
    private final String lastModified;
    private final String createdOn;
    private final String mediaType;
    private final byte[] content;

    /** Any value may be null; a null content means the document was read without it. */
    public OracleDocumentImpl(String key, String version, String lastModified, String createdOn,
                              String mediaType, byte[] content) {
        this.key = key;
        this.version = version;
        this.lastModified = lastModified;
        this.createdOn = createdOn;
        this.mediaType = mediaType;
        this.content = content;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getLastModified() {
        return lastModified;
    }

    @Override
    public String getCreatedOn() {
        return createdOn;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    @Override
    public int getContentLength() {
        return (content == null) ? -1 : content.length;
    }

    @Override
    public String getContentAsString() {
        return (content == null) ? null : new String(content, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getContentAsByteArray() {
        return content;
    }

    /** Null when the document has no content. */
    public InputStream getContentAsStream() {
        return (content == null) ? null : new ByteArrayInputStream(content);
    }
}
