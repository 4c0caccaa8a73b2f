/* Stand-in for outside code that can't be had here: the resource layer's result-set helpers (injected, no members used). */
package oracle.dbtools.rest.resource.jdbc;

public interface ResultSets {
}
