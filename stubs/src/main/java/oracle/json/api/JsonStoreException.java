/* Stand-in for outside code that can't be had here: the older store API's error. */
package oracle.json.api;

public class JsonStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorPrefix;

    public JsonStoreException(Throwable cause) {
        this(cause.toString(), cause, 0, "JSON");
    }

    public JsonStoreException(String message, Throwable cause, int errorCode, String errorPrefix) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorPrefix = errorPrefix;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorPrefix() {
        return errorPrefix;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
