/* Stand-in for outside code that can't be had here: the security layer's callback that asks for the identity domain. */
package oracle.dbtools.auth.domain;

import javax.security.auth.callback.Callback;

public class IdentityDomainCallback implements Callback {
  private IdentityDomain identityDomain;

  public IdentityDomain getIdentityDomain() {
    return identityDomain;
  }
}
