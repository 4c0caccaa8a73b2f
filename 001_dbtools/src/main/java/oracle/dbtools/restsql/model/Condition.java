/*
 * Declares a check of whether something applies to a database connection, with a builder for
 * optional minimum and maximum versions and a query.
 */
package oracle.dbtools.restsql.model;

import java.sql.Connection;
import java.sql.SQLException;

public interface Condition{
	public boolean isValid(Connection conn) throws SQLException;
	public interface Builder {
		public Condition build();
		public Builder setMinVersion(String minVersion);
		public Builder setMaxVersion(String maxVersion);
		public Builder setQueryTrueIfOneOrMoreRows(String query);
	}
}
