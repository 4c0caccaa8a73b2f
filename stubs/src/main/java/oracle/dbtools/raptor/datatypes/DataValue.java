/* Stand-in for outside code that can't be had here: the data type library's value of a database type. */
package oracle.dbtools.raptor.datatypes;

public interface DataValue {
  DataType getDataType();

  Object getTypedValue(ValueType type);
}
