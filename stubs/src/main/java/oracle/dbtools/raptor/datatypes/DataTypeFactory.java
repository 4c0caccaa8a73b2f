/* Stand-in for outside code that can't be had here: the data type library's factory of types, resolved against a connection. */
package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;
import java.util.Map;

public class DataTypeFactory {
  public static DataTypeFactory getInstance() {
    throw new UnsupportedOperationException("issue #4");
  }

  public TypeMetadata getTypeMetadata(Map<TypeMetadata.Attribute, Object> attributes) {
    throw new UnsupportedOperationException("issue #4");
  }

  public TypeMetadata getTypeMetadata(Connection conn, String typeName) {
    throw new UnsupportedOperationException("issue #4");
  }

  public DataType getDataType(Connection conn, TypeMetadata metadata) {
    throw new UnsupportedOperationException("issue #4");
  }
}
