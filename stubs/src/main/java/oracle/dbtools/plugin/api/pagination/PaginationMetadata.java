/* Stand-in for outside code that can't be had here: the plug-in API's pagination settings of a resource. */
package oracle.dbtools.plugin.api.pagination;

public interface PaginationMetadata {
  long limit();

  PaginationStrategy type();
}
