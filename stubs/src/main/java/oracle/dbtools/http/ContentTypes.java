/* Stand-in for outside code that can't be had here: the HTTP library's media types. */
package oracle.dbtools.http;

public enum ContentTypes {
  JSON("application/json");

  private final String mediaType;

  ContentTypes(String mediaType) {
    this.mediaType = mediaType;
  }

  public String mediaType() {
    return mediaType;
  }
}
