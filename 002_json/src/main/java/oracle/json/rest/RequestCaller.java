package oracle.json.rest;

import java.io.InputStream;

import oracle.jdbc.OracleConnection;

/**
 * What a handler reads from the request it serves.
 */
public interface RequestCaller {

    String getEtag();

    String getModifiedSince();

    String getHeader(String name);

    String getParameter(String name);

    String getApplicationPath();

    String getAccount();

    String getServicePattern();

    String getServiceName();

    String getServiceVersion();

    String getCollectionName();

    /** Null when the path has no steps after the document key. */
    String[] getExtraSteps();

    String getResourceKey();

    boolean isCollectionResource();

    OracleConnection getConnection();

    /** Never null: an empty stream when the request has no body. */
    InputStream getBody(boolean asClob);

    InputStream getBody();

    String getBodyContentType();

    int getMaxLimit();

    int getDefaultLimit();
}
