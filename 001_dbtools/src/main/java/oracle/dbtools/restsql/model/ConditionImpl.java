/*
 * Implements Condition as an immutable version-range check against the connected database. The
 * builder turns version strings into Version objects, and isValid reads the product version from
 * connection metadata. Both bounds are optional and inclusive, and a null bound always passes.
 */
package oracle.dbtools.restsql.model;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.utils.Version;

public class ConditionImpl implements Condition {
	private final Version maxVersion, minVersion;
	private final String query;
	
	private ConditionImpl(ConditionImpl.Builder builder) {
		this.maxVersion = builder.maxVersion;
		this.minVersion = builder.minVersion;
		this.query = builder.query;
	}

	@Override
	public boolean isValid(Connection conn) throws SQLException {
		// This short-circuits: the max check runs first, and later checks run only while earlier
		// ones pass; each version check reads connection metadata again.
		return isValidMaxVersion(conn) && isValidMinVersion(conn) && isValidQuery(conn);
	}

	private boolean isValidQuery(Connection conn) {
		return true;
	}

	private boolean isValidMinVersion(Connection conn) throws SQLException {
		if (minVersion==null) {
			return true;
		}
		String databaseVersionStr = conn.getMetaData().getDatabaseProductVersion();
		Version databaseVersion = new Version(databaseVersionStr);
		// Equal versions pass; otherwise a minVersion above the database's fails, e.g. min 12.1
		// against database 11.2 returns false.
		if (!minVersion.equals(databaseVersion)) {
			if (minVersion.compareTo(databaseVersion)>0) {
				return false;  // database version is lower than minVersion
			}
		}
		return true;
	}

	private boolean isValidMaxVersion(Connection conn) throws SQLException {
		if (maxVersion==null) {
			return true;
		}
		String databaseVersionStr = conn.getMetaData().getDatabaseProductVersion();
		Version databaseVersion = new Version(databaseVersionStr);
		// database version is higher than maxVersion
		if (!maxVersion.equals(databaseVersion)) {
			// Example: max 12.2 against database 19.3 compares below zero, so the condition fails.
			if (maxVersion.compareTo(databaseVersion)<0) {
				return false;
			}
		}
		return true;
	}

	public static class Builder implements Condition.Builder {
		Version maxVersion;
		Version minVersion;
		String query;
		
		@Override
		public Condition build() {
			return new ConditionImpl(this);
		}

		@Override
		public ConditionImpl.Builder setMinVersion(String minVersion) {
			this.minVersion=new Version(minVersion);
			return this;
		}

		@Override
		public ConditionImpl.Builder setMaxVersion(String maxVersion) {
			this.maxVersion=new Version(maxVersion);
			return this;
		}

		@Override
		public ConditionImpl.Builder setQueryTrueIfOneOrMoreRows(String query) {
			this.query=query;
			return this;
		}
		
	}


}
