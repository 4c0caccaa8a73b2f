/* Stand-in for outside code that can't be had here: the web service's settings and row limits. */
package oracle.json.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Configuration {

    /** Names of the servlet init parameters. */
    public static final String PARAM_MAX_LIMIT       = "limitMax";
    public static final String PARAM_DEFAULT_LIMIT   = "limitDefault";
    public static final String PARAM_CACHING_ENABLED = "cachingEnabled";

    /** One instance: callers compare it by reference. */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    public static final int DEFAULT_NROWS  = 100;
    public static final int MAXIMUM_NROWS  = 10000;
    /** Zero or less: no row limit. */
    public static final int UNLIMITED_ROWS = -1;

    private final String containerType;
    private boolean debug = false;
    private boolean dropDisabled = false;
    private boolean cacheEnabled = false;
    private String serviceName = null;
    private String serviceVersion = null;
    private int limitMax = MAXIMUM_NROWS;
    private int limitDefault = DEFAULT_NROWS;

    /** containerType: "database" (or null) when the service runs inside the database, any other value with a connection pool. */
    public Configuration(String containerType) {
        this.containerType = containerType;
    }

    public void setServiceInfo(String name, String version) {
        serviceName = name;
        serviceVersion = version;
    }

    /** A null or non-numeric value keeps the current limit. */
    public void setLimitMaxParam(String value) {
        limitMax = parseInt(value, limitMax);
    }

    public void setLimitDefaultParam(String value) {
        limitDefault = parseInt(value, limitDefault);
    }

    /** A null value keeps the current setting. */
    public void setCacheEnabledParam(String value) {
        if (value != null)
            cacheEnabled = Boolean.parseBoolean(value.trim());
    }

    public String getContainerType() {
        return containerType;
    }

    public boolean getDebugSetting() {
        return debug;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isDropDisabled() {
        return dropDisabled;
    }

    public int getLimitMax() {
        return limitMax;
    }

    public int getLimitDefault() {
        return limitDefault;
    }

    private static int parseInt(String value, int current) {
        if (value == null)
            return current;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return current;
        }
    }
}
