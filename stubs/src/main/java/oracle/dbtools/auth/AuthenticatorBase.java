/* Stand-in for outside code that can't be had here: the security layer's base of authenticators. */
package oracle.dbtools.auth;

public abstract class AuthenticatorBase {
  /** An unchecked exception carrying the cause. */
  protected RuntimeException wrap(Exception e) {
    return new RuntimeException(e);
  }
}
