/* Stand-in for outside code that can't be had here: the plug-in API's pagination request (offset and limit) of a query. */
package oracle.dbtools.plugin.api.pagination;

public interface PaginationContext {
  /** The most rows of the page. */
  long limit();

  /** The rows skipped before the page. */
  long itemOffset();
}
