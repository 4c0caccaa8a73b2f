/*
 * Pairs a script-runner command with a statement count, built through Builder.
 */
package oracle.dbtools.restsql.model;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;

public interface SQLCmd{
	public ISQLCommand getSQLCommand();
	public int getStmtCount();
	interface Builder {
		public SQLCmd build();
		public Builder stmtCount(int stmtCount);
	}
}
