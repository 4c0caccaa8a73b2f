/* Stand-in for outside code that can't be had here: the error raised by a query or index specification that can't be read. */
package oracle.json.parser;

public class QueryException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
