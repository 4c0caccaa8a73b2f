package oracle.json.rest;

import java.sql.SQLException;

/**
 * An error of a REST request, with the number and prefix of the message it carries.
 */
public class RestException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorPrefix;

    /**
     * A REST-level error: code is the caller's message number and the prefix is always "REST".
     */
    public RestException(String message, int code) {
        super(message);
        errorCode = code;
        errorPrefix = "REST";
    }

    /**
     * Keeps the SQL exception as the cause, takes its vendor error number as the code, and marks
     * the source with the prefix "SQL".
     */
    public RestException(SQLException e) {
        super(e.getMessage(), e);
        errorCode = e.getErrorCode();
        errorPrefix = "SQL";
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
