/* Stand-in for outside code that can't be had here: the security layer's identity domain of a user. */
package oracle.dbtools.auth.domain;

public interface IdentityDomain {
}
