/* Stand-in for outside code that can't be had here: the data type library's forms a value can be given in. */
package oracle.dbtools.raptor.datatypes;

public enum ValueType {
  JDBC
}
