/* Stand-in for outside code that can't be had here: a byte range of a document store document. */
package oracle.soda.rdbms.impl;

public class OracleDocumentFragmentImpl extends OracleDocumentImpl {

    private final long offset;
    private final long totalLength;

    /** content holds the bytes from offset on; totalLength is the whole document's length. */
    public OracleDocumentFragmentImpl(String key, String version, String lastModified,
                                      String createdOn, String mediaType, byte[] content,
                                      long offset, long totalLength) {
        super(key, version, lastModified, createdOn, mediaType, content);
        this.offset = offset;
        this.totalLength = totalLength;
    }

    public long getOffset() {
        return offset;
    }

    public long getTotalDatabaseObjectLength() {
        return totalLength;
    }
}
