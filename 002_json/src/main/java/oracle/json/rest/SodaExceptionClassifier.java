package oracle.json.rest;

import oracle.soda.OracleException;

/**
 * Reads the kind, number, prefix and text of a document store error.
 * Kinds: 1 server fault (500), 2 bad request (400), 3 not implemented (501).
 */
public class SodaExceptionClassifier {

    public static int getErrorType(OracleException e) {
        throw new UnsupportedOperationException("issue #6");
    }

    public static int getErrorCode(OracleException e) {
        throw new UnsupportedOperationException("issue #6");
    }

    public static String getErrorPrefix(OracleException e) {
        throw new UnsupportedOperationException("issue #6");
    }

    public static String getErrorMessage(OracleException e) {
        throw new UnsupportedOperationException("issue #6");
    }
}
