/* Stand-in for outside code that can't be had here: the data type library's value of a database type. */
package oracle.dbtools.raptor.datatypes;

public interface DataValue {
  DataType getDataType();

  /** The value as the JDBC object that binds it (BigDecimal, String, Timestamp, or as given). */
  Object getTypedValue(ValueType type);
}
