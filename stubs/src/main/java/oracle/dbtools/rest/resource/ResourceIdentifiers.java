/* Stand-in for outside code that can't be had here: the resource layer's resource identifiers (injected, no members used). */
package oracle.dbtools.rest.resource;

public interface ResourceIdentifiers {
}
