/* Stand-in for outside code that can't be had here: the resource layer's builder of a database value from JSON reader events. */
package oracle.dbtools.rest.resource.jdbc.marshal;

import javax.json.JsonNumber;
import javax.json.JsonString;
import javax.json.JsonValue;

import oracle.dbtools.raptor.datatypes.DataType;

/** Builds the Java value of one plain JSON value (text, number, true, false, null); a structure is no plain SQL value. */
public class JSONDataValueUnmarshalEventHandlerImpl implements JSONDataValueUnmarshalEventHandler {
  private final boolean allowFragment;
  private Object result;

  private JSONDataValueUnmarshalEventHandlerImpl(boolean allowFragment) {
    this.allowFragment = allowFragment;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** A plain value on its own is a fragment, so it is rejected unless fragments are allowed. */
  @Override
  public Acceptance accept(Object event) {
    if (!allowFragment || !(event instanceof JsonValue)) {
      return Acceptance.REJECTED;
    }
    JsonValue v = (JsonValue) event;
    result = v instanceof JsonString ? ((JsonString) v).getString()
        : v instanceof JsonNumber ? ((JsonNumber) v).bigDecimalValue()
        : v == JsonValue.NULL ? null : Boolean.valueOf(v == JsonValue.TRUE);
    return Acceptance.PRODUCED;
  }

  @Override
  public Object getResult() {
    return result;
  }

  public static class Builder {
    private boolean allowFragment;

    /** Whether the input may be a JSON fragment rather than a whole document. */
    public Builder allowFragment(boolean allowFragment) {
      this.allowFragment = allowFragment;
      return this;
    }

    /** The value is built as read; the type converts it afterwards. */
    public Builder datatype(DataType type) {
      return this;
    }

    public JSONDataValueUnmarshalEventHandler build() {
      return new JSONDataValueUnmarshalEventHandlerImpl(allowFragment);
    }
  }
}
