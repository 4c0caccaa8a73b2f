/*
 * An immutable group of SQL requests read from "statement" elements; unlike SQLProcessAll, it
 * iterates every stored request in insertion order without filtering.
 */
package oracle.dbtools.restsql.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.util.Collections;

public class SQLProcessOne implements SQLProcess {

	private final List<SQLRequest> sqlReqs; 
	private final Map<String,Object> properties;

	public static final String TAG_NAME="statement";
	private SQLProcessOne(Builder builder) {
		this.sqlReqs = Collections.unmodifiableList(builder.sqlReqs);
		this.properties = Collections.unmodifiableMap(builder.properties);
	}
	
	/**
	 * Returns the wrapped list's iterator directly, so no validity check happens here.
	 */
	@Override
	public Iterator<SQLRequest> iterator() {
		return this.sqlReqs.iterator();
	}
	
	@Override
	public Map<String,Object> getProperties() {
		return properties;
	}
	public static class Builder implements SQLProcess.Builder { 
		/**
		 * Created lazily by addSQLRequest; each call appends, so duplicates are kept in order.
		 */
		private List<SQLRequest> sqlReqs;
		private Map<String,Object> properties;
		
		@Override
		public SQLProcess build() {
			return new SQLProcessOne(this);
		}
		
		public Builder addSQLRequest(SQLRequest sqlRequest) {			
			if (sqlReqs==null) {
				sqlReqs = new ArrayList<SQLRequest>();
			}
			
			sqlReqs.add(sqlRequest);
			return this;
		}

		@Override
		public Builder setProperties(Map<String, Object> properties) {
			this.properties = properties;
			return this;
		}
	}

}
