/* Stand-in for outside code that can't be had here: the security layer's outcome of an authentication. */
package oracle.dbtools.auth;

public class AuthenticationResult {
  /** Neither accepted nor refused: other authenticators may decide. */
  public static AuthenticationResult unknown() {
    throw new UnsupportedOperationException("issue #3");
  }

  public static AuthenticationResult valid(RoleBasedPrincipal principal) {
    throw new UnsupportedOperationException("issue #3");
  }
}
