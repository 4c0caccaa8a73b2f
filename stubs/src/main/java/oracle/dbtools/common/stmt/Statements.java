/* Stand-in for outside code that can't be had here: the statement library's factory of statement builders (injected). */
package oracle.dbtools.common.stmt;

public interface Statements {
  /** A builder of a query statement. */
  Statement.Builder query();

  /** A builder of a JDBC call statement. */
  Statement.Builder jdbc();
}
