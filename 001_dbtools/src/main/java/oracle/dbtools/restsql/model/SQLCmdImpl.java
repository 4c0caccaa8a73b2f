/*
 * An immutable SQLCmd: the command is fixed in the Builder's constructor and copied with the
 * statement count at build. A count that is never set stays 0 by Java's field default.
 */
package oracle.dbtools.restsql.model;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;

public class SQLCmdImpl implements SQLCmd {
	final ISQLCommand sqlCommand;
	final int stmtCount;
	private SQLCmdImpl(Builder builder) {
		this.sqlCommand = builder.sqlCommand;
		this.stmtCount = builder.stmtCount;		
	}
	
    public static class Builder implements SQLCmd.Builder {
        /**
         * The command is required up front and cannot be replaced later, since the builder field
         * is final.
         */
        public Builder(ISQLCommand sqlCmd) {
        	this.sqlCommand = sqlCmd;
        	
        }
		public SQLCmd build() {
			return new SQLCmdImpl(this);
		}

		final ISQLCommand sqlCommand;
		int stmtCount;
		public Builder stmtCount(int stmtCount) {
			this.stmtCount = stmtCount;
			return this;
		}
    }

	@Override
	public ISQLCommand getSQLCommand() {
		return this.sqlCommand;
	}

	@Override
	public int getStmtCount() {
		return this.stmtCount;
	}
}
