/* Stand-in for outside code that can't be had here: the query library's bind variable of a script. */
package oracle.dbtools.raptor.query;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;

public class Bind {
  public Bind(String name, DataType type, DataValue value, Mode mode) {
    throw new UnsupportedOperationException("issue #4");
  }

  public String getValue() {
    throw new UnsupportedOperationException("issue #4");
  }

  public String getType() {
    throw new UnsupportedOperationException("issue #4");
  }

  public DataValue getDataValue() {
    throw new UnsupportedOperationException("issue #4");
  }

  public enum Mode {
    IN, OUT, INOUT, RETURNING
  }
}
