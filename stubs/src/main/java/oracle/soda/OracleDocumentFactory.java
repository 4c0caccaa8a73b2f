/* Stand-in for outside code that can't be had here: the document store's maker of documents. */
package oracle.soda;

import java.io.InputStream;

public interface OracleDocumentFactory {

    OracleDocument createDocumentFromString(String content) throws OracleException;

    OracleDocument createDocumentFromStream(InputStream content) throws OracleException;

    /** The key and the media type may be null. */
    OracleDocument createDocumentFromStream(String key, InputStream content, String mediaType)
        throws OracleException;
}
