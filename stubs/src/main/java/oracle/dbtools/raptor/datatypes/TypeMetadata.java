/* Stand-in for outside code that can't be had here: the data type library's description of a type by attributes. */
package oracle.dbtools.raptor.datatypes;

public interface TypeMetadata {
  /** The attribute's value, or null. */
  Object get(Attribute attribute);

  enum Attribute {
    DATA_TYPE, TYPE_COMPONENTS
  }
}
