/* Stand-in for outside code that can't be had here: the resource layer's declared parameter of a generated resource. */
package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.raptor.datatypes.DataType;

public interface ResourceGeneratorParameter {
  String name();

  /** The declared database type, or null. */
  DataType datatype();

  /** The declared Java type. */
  Class<?> type();
}
