package oracle.dbtools.restsql.util.binds;

import java.util.Map;

/**
 * Turns a request's binds into a map from bind name to the value of type T.
 */
public interface BindConverter<T> {
    /**
     * Keyed by bind name, so the map holds a single value for each name.
     */
    Map<String, T> convertToMap();
}
