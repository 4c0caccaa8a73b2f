/* Stand-in for outside code that can't be had here: the HTTP library's view of a request's URI. */
package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletRequest;

public final class UriRequest {
  private final HttpServletRequest request;

  private UriRequest(HttpServletRequest request) {
    this.request = request;
  }

  public static UriRequest uriRequest(HttpServletRequest request) {
    return new UriRequest(request);
  }

  public HttpServletRequest request() {
    return request;
  }
}
