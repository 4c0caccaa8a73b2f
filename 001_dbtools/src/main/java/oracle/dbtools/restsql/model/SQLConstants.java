package oracle.dbtools.restsql.model;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Row-limit defaults shared across request processing.
 */
public class SQLConstants {
    // default of rows limit or when running statements count
    public static final long DEFAULT_MAX_ROWS = 500; 
    public static final long DEFAULT_OFFSET = 0;
    
    public static long getMaxRows(Configuration conf) {
    	// if specified in configuration limit to maxRows specified otherwise use the DEFAULT_MAX_ROWS
    	return PrimitiveTypes.valueOf(conf.get("jdbc.maxRows", ""+DEFAULT_MAX_ROWS), long.class);
    }
}
