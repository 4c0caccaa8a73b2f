/* Stand-in for outside code that can't be had here: the document store's error. */
package oracle.soda;

public class OracleException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public OracleException(String message) {
        this(message, 0);
    }

    public OracleException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public OracleException(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }

    public OracleException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
