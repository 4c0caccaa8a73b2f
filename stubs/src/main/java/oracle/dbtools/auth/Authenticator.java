/* Stand-in for outside code that can't be had here: the security layer's authenticator contract. */
package oracle.dbtools.auth;

import javax.security.auth.callback.CallbackHandler;

public interface Authenticator {
  AuthenticationResult authenticate(CallbackHandler callbackHandler);
}
