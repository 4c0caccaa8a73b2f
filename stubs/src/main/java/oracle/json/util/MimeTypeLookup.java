/* Stand-in for outside code that can't be had here: the lookup of a file name's media type. */
package oracle.json.util;

public interface MimeTypeLookup {

    String getMimeType(String name);
}
