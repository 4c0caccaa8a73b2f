package oracle.dbtools.restsql.model;

import java.util.Map;

/** an SQLProcess is a group of SQLRequests that belongs together, for example a transaction */
public interface SQLProcess extends Iterable<SQLRequest> {
	/**
	 * Return the properties for this SQL Process 
	  * */
	public Map<String,Object> getProperties();
	/**
	 * Specifies whether SQL Requests must run one at a time or all at once and sequentially  
	 */
	enum ProcessType {
		/**
		 * Requests run one at a time.
		 */
		ONE,
		/**
		 * Requests run all together, in sequence.
		 */
		ALL
	}
	
    interface Builder {
    	public SQLProcess build();
        public Builder addSQLRequest(SQLRequest sqlRequest);
        public Builder setProperties(Map<String, Object> properties);
        
    }
}
