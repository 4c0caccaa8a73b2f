/* Stand-in for outside code that can't be had here: the data type library's database type. */
package oracle.dbtools.raptor.datatypes;

public interface DataType {
  /** The type as named, e.g. VARCHAR2(20). */
  String getDataTypeString();

  /** The type without size, e.g. VARCHAR2. */
  String getBaseDataTypeString();

  /** The value as this type; one that doesn't convert is kept as given, for the database to reject. */
  DataValue getDataValue(Object value);
}
