/* Stand-in for outside code that can't be had here: the query library's bind variable of a script. */
package oracle.dbtools.raptor.query;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;

public class Bind {
  private final String name;
  private final DataType type;
  private final DataValue value;
  private final Mode mode;

  public Bind(String name, DataType type, DataValue value, Mode mode) {
    this.name = name;
    this.type = type;
    this.value = value;
    this.mode = mode;
  }

  /** The value as text, or null. */
  public String getValue() {
    Object v = value == null ? null : value.getTypedValue(ValueType.JDBC);
    return v == null ? null : v.toString();
  }

  /** The declared type of a script variable kept as text; null, as this bind carries a typed data value instead. */
  public String getType() {
    return null;
  }

  public DataValue getDataValue() {
    return value;
  }

  public enum Mode {
    IN, OUT, INOUT, RETURNING
  }
}
