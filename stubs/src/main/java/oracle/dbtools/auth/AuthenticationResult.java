/* Stand-in for outside code that can't be had here: the security layer's outcome of an authentication. */
package oracle.dbtools.auth;

public class AuthenticationResult {
  private final RoleBasedPrincipal principal;

  private AuthenticationResult(RoleBasedPrincipal principal) {
    this.principal = principal;
  }

  /** Neither accepted nor refused: other authenticators may decide. */
  public static AuthenticationResult unknown() {
    return new AuthenticationResult(null);
  }

  public static AuthenticationResult valid(RoleBasedPrincipal principal) {
    return new AuthenticationResult(principal);
  }

  /** The authenticated user; null unless the result is valid. */
  public RoleBasedPrincipal principal() {
    return principal;
  }
}
