/* Stand-in for outside code that can't be had here: the statement library's SQL statement with declared parameters. */
package oracle.dbtools.common.stmt;

import oracle.dbtools.raptor.datatypes.DataType;

public interface Statement {
  interface Builder {
    Builder append(String text);

    Builder parameter(String name, DataType type, ParameterAccess access);

    Statement build();
  }
}
