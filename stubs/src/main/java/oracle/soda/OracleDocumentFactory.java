/* Stand-in for outside code that can't be had here: the document store's maker of documents. */
package oracle.soda;

public interface OracleDocumentFactory {

    OracleDocument createDocumentFromString(String content) throws OracleException;
}
