/* Stand-in for outside code that can't be had here: the statement library's direction of a statement parameter. */
package oracle.dbtools.common.stmt;

public enum ParameterAccess {
  IN, OUT, INOUT
}
