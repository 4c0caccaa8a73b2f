/* Stand-in for outside code that can't be had here: the data type library's named component of a composite type. */
package oracle.dbtools.raptor.datatypes;

public class NamedValue {
  private final TypeMetadata typeMetadata;

  public NamedValue(TypeMetadata typeMetadata) {
    this.typeMetadata = typeMetadata;
  }
}
