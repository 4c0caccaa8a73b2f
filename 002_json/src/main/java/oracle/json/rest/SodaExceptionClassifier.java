package oracle.json.rest;

import javax.json.JsonException;

import oracle.soda.OracleException;

/**
 * Reads the kind, number, prefix and text of a document store error.
 * Kinds: 1 server fault (500), 2 bad request (400), 3 not implemented (501).
 */
public class SodaExceptionClassifier {

    /**
     * An error the store raised about what it was asked (a missing or used key, content that is
     * not JSON) is a bad request; one caused by a failure underneath it (I/O, the database) is a
     * server fault.
     */
    public static int getErrorType(OracleException e) {
        Throwable cause = e.getCause();
        // No cause, or a JSON parse failure, gives 2 (bad request). Any other cause gives 1
        // (server fault). Kind 3 is never returned here.
        return ((cause == null) || (cause instanceof JsonException)) ? 2 : 1;
    }

    public static int getErrorCode(OracleException e) {
        return e.getErrorCode();
    }

    public static String getErrorPrefix(OracleException e) {
        // The same prefix for every error, whatever e holds.
        return "STORE";
    }

    public static String getErrorMessage(OracleException e) {
        return e.getMessage();
    }
}
