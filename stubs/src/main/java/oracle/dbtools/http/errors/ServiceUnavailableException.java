/* Stand-in for outside code that can't be had here: the HTTP library's unchecked error for a 503 Service Unavailable response. */
package oracle.dbtools.http.errors;

import java.util.Arrays;

public class ServiceUnavailableException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ServiceUnavailableException(Reason... reasons) {
    super(Arrays.toString(reasons));
  }
}
