/*
 * Exposes the shared Version.INSTANCE through a static accessor.
 */
package oracle.dbtools.restsql.util;

import oracle.dbtools.common.app.Version;

public class VersionUtil {
    public static Version getVersion(){
        return Version.INSTANCE;
    }
}
