/* Stand-in for outside code that can't be had here: the data type library's database type. */
package oracle.dbtools.raptor.datatypes;

public interface DataType {
  String getDataTypeString();

  String getBaseDataTypeString();

  DataValue getDataValue(Object value);
}
