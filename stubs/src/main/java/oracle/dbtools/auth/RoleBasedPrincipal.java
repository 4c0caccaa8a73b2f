/* Stand-in for outside code that can't be had here: the security layer's authenticated user with roles. */
package oracle.dbtools.auth;

import java.security.Principal;

public interface RoleBasedPrincipal extends Principal {
}
