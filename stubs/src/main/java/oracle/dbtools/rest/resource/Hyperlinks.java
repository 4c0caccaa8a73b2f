/* Stand-in for outside code that can't be had here: the resource layer's link builder (injected, no members used). */
package oracle.dbtools.rest.resource;

public interface Hyperlinks {
}
