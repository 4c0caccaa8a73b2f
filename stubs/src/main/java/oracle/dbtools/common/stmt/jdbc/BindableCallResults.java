/* Stand-in for outside code that can't be had here: the statement library's results of a call: counts and out values. */
package oracle.dbtools.common.stmt.jdbc;

public interface BindableCallResults {
  int[] rowsAffected();

  /** The out value of the named parameter. */
  Object get(String name);
}
