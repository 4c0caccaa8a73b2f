/* Stand-in for outside code that can't be had here: the security layer's factory of principals (injected). */
package oracle.dbtools.auth;

import java.util.Collection;

import oracle.dbtools.auth.domain.IdentityDomain;

public interface RoleBasedPrincipals {
  Builder builder(String name);

  interface Builder {
    Builder identityDomain(IdentityDomain domain);

    Builder add(Collection<String> roles);

    RoleBasedPrincipal build();
  }
}
