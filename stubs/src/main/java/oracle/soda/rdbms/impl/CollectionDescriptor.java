/* Stand-in for outside code that can't be had here: the description of a document store collection and its builder. */
package oracle.soda.rdbms.impl;

import java.io.InputStream;

import oracle.soda.OracleException;

public class CollectionDescriptor {

    /** Builds a descriptor from settings read or defaulted. */
    public static class Builder {

        public CollectionDescriptor buildDescriptor(String name) throws OracleException {
            throw new UnsupportedOperationException("issue #6");
        }
    }

    /** A builder from a JSON collection specification; a null stream gives the standard settings. */
    public static Builder jsonToBuilder(InputStream spec) throws OracleException {
        throw new UnsupportedOperationException("issue #6");
    }

    public static Builder createStandardBuilder() {
        throw new UnsupportedOperationException("issue #6");
    }
}
