/* Stand-in for outside code that can't be had here: the plug-in API's state of a started pagination. */
package oracle.dbtools.plugin.api.pagination;

public interface PaginationState {
  long limit();
}
