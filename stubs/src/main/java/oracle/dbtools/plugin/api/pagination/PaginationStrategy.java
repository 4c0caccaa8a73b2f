/* Stand-in for outside code that can't be had here: the plug-in API's kinds of pagination. */
package oracle.dbtools.plugin.api.pagination;

public enum PaginationStrategy {
  ITEM_OFFSET
}
