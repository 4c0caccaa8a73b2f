/* Stand-in for outside code that can't be had here: the HTTP library's reason for an error response: where it arose and a message. */
package oracle.dbtools.http.errors;

import oracle.dbtools.common.TranslatableMessage;

public final class Reason {
  private final String location;
  private final TranslatableMessage message;

  private Reason(String location, TranslatableMessage message) {
    this.location = location;
    this.message = message;
  }

  public static Reason reason(String location, TranslatableMessage message) {
    return new Reason(location, message);
  }

  @Override
  public String toString() {
    return location + ": " + message;
  }
}
