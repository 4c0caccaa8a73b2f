/* Stand-in for outside code that can't be had here: a document of the document store. */
package oracle.soda;

public interface OracleDocument {

    String getKey();

    String getVersion();

    /** An ISO 8601 timestamp. */
    String getLastModified();

    String getCreatedOn();

    String getMediaType();

    /** -1 when unknown. */
    int getContentLength();

    String getContentAsString() throws OracleException;

    byte[] getContentAsByteArray() throws OracleException;
}
