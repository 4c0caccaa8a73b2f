/*
 * An immutable group of SQL requests read from "statements" elements, whose iteration skips
 * requests that are not currently valid.
 */
package oracle.dbtools.restsql.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.util.Collections;

public class SQLProcessAll implements SQLProcess {

    private final Map<String,Object> properties;
    private final List<SQLRequest> sqlRequests;
    
	public static final String TAG_NAME="statements";
    private SQLProcessAll(Builder builder) {		
    	this.properties = Collections.unmodifiableMap(builder.properties);
    	this.sqlRequests = Collections.unmodifiableList(builder.sqlRequests);
	}

	/**
	 * Builds a fresh list on every call by asking each request isValid in stored order, so the
	 * result can differ between iterations, and removing through the iterator does not touch this
	 * process.
	 */
	@Override
	public Iterator<SQLRequest> iterator() {
		List<SQLRequest> validSQLRequests = new ArrayList<SQLRequest>();
		for (SQLRequest sqlRequest:sqlRequests) {
			if (sqlRequest.isValid()) {
				validSQLRequests.add(sqlRequest);
			}
		}
		
		return validSQLRequests.iterator();
	}

	@Override
	public Map<String,Object> getProperties() {
		return properties;
	}
	
    public static class Builder implements SQLProcess.Builder { 
		Map<String,Object> properties = null;
		/**
		 * Both stay null until the first addSQLRequest or setProperties call; build passes them as
		 * they are to the Collections wrappers.
		 */
		List<SQLRequest> sqlRequests = null;
		@Override
		public SQLProcess build() {
			return new SQLProcessAll(this);
		}
		
		public Builder addSQLRequest(SQLRequest sqlRequest) {
			if (sqlRequests==null) {
				sqlRequests = new ArrayList<SQLRequest>();
			}
			
			sqlRequests.add(sqlRequest);
			return this;
		}		
		@Override
		public Builder setProperties(Map<String, Object> properties) {
			this.properties = properties;
			return this;
		}

    }
}
