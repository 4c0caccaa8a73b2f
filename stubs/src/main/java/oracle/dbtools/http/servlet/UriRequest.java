/* Stand-in for outside code that can't be had here: the HTTP library's view of a request's URI. */
package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletRequest;

public final class UriRequest {
  private UriRequest() {
  }

  public static UriRequest uriRequest(HttpServletRequest request) {
    // The request is ignored in this stub, so the view holds nothing of its URI, unlike the
    // library's.
    return new UriRequest();
  }
}
