/* Stand-in for outside code that can't be had here: a document of the older store API, over a document of the document store. */
package oracle.json.rdbms;

import java.io.IOException;
import java.io.InputStream;

import oracle.json.api.JsonDocument;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.rdbms.impl.OracleDocumentFragmentImpl;
import oracle.soda.rdbms.impl.OracleDocumentImpl;

class JsonDocumentImpl implements JsonDocument {

    final OracleDocument doc;

    JsonDocumentImpl(OracleDocument doc) {
        this.doc = doc;
    }

    /** Null stays null. */
    static JsonDocument wrap(OracleDocument doc) {
        return (doc == null) ? null : new JsonDocumentImpl(doc);
    }

    static OracleDocument unwrap(JsonDocument doc) {
        return (doc == null) ? null : ((JsonDocumentImpl) doc).doc;
    }

    @Override
    public String getKey() {
        return doc.getKey();
    }

    @Override
    public String getVersion() {
        return doc.getVersion();
    }

    @Override
    public String getLastModified() {
        return doc.getLastModified();
    }

    @Override
    public String getCreatedOn() {
        return doc.getCreatedOn();
    }

    @Override
    public String getContentType() {
        String type = doc.getMediaType();
        return "application/json".equals(type) ? null : type;
    }

    @Override
    public int getContentLength() {
        return doc.getContentLength();
    }

    @Override
    public byte[] getContent() throws IOException {
        try {
            return doc.getContentAsByteArray();
        } catch (OracleException e) {
            throw new IOException(e);
        }
    }

    @Override
    public InputStream getContentStream() {
        return ((OracleDocumentImpl) doc).getContentAsStream();
    }

    @Override
    public long getTotalSize() {
        if (doc instanceof OracleDocumentFragmentImpl)
            return ((OracleDocumentFragmentImpl) doc).getTotalDatabaseObjectLength();
        return doc.getContentLength();
    }

    @Override
    public long getFragmentOffset() {
        return (doc instanceof OracleDocumentFragmentImpl) ? ((OracleDocumentFragmentImpl) doc).getOffset() : 0;
    }

    @Override
    public void close() {
    }
}
