/* Stand-in for outside code that can't be had here: the factory of authenticated users that the host hands in. */
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.domain.IdentityDomain;

public class HostPrincipals implements RoleBasedPrincipals {
  /** A user with the roles granted. */
  public record User(String getName, IdentityDomain domain, List<String> roles) implements RoleBasedPrincipal {
  }

  @Override
  public Builder builder(String name) {
    List<String> roles = new ArrayList<String>();
    IdentityDomain[] domain = new IdentityDomain[1];
    return new Builder() {
      public Builder identityDomain(IdentityDomain d) {
        domain[0] = d;
        return this;
      }

      public Builder add(Collection<String> r) {
        roles.addAll(r);
        return this;
      }

      public RoleBasedPrincipal build() {
        return new User(name, domain[0], roles);
      }
    };
  }
}
