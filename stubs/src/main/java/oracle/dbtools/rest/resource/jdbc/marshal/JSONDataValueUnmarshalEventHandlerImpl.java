/* Stand-in for outside code that can't be had here: the resource layer's builder of a database value from JSON reader events. */
package oracle.dbtools.rest.resource.jdbc.marshal;

import oracle.dbtools.raptor.datatypes.DataType;

public class JSONDataValueUnmarshalEventHandlerImpl {
  public static Builder builder() {
    throw new UnsupportedOperationException("issue #4");
  }

  public static class Builder {
    /** Whether the input may be a JSON fragment rather than a whole document. */
    public Builder allowFragment(boolean allowFragment) {
      throw new UnsupportedOperationException("issue #4");
    }

    public Builder datatype(DataType type) {
      throw new UnsupportedOperationException("issue #4");
    }

    public JSONDataValueUnmarshalEventHandler build() {
      throw new UnsupportedOperationException("issue #4");
    }
  }
}
