package oracle.json.rest;

import java.nio.charset.CharacterCodingException;

/**
 * Splits the command path of a request into account, service, collection, key and extra steps.
 */
public class UriParser {

    private final boolean expectServiceSteps;

    private boolean trailingSlash = false;
    private String account = null;
    private String serviceName = null;
    private String serviceVersion = null;
    private String collectionName = null;
    private String documentKey = null;
    private String[] extraSteps = null;

    /** expectServiceSteps: the path has service name and version steps after the account. */
    public UriParser(boolean expectServiceSteps) {
        this.expectServiceSteps = expectServiceSteps;
    }

    /** path may be null. */
    public void parse(String path, boolean foundContext, boolean hostedCall)
        throws CharacterCodingException {
        throw new UnsupportedOperationException("issue #6");
    }

    public boolean hasTrailingSlash() {
        return trailingSlash;
    }

    public String getAccount() {
        return account;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    /** Null when there are none. */
    public String[] getExtraSteps() {
        return extraSteps;
    }
}
